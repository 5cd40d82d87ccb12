/*
 * Cancels a points-goods order by sending a PUT to the cancel-order URL through HttpHelper and
 * returning the raw response.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import okhttp3.Response
import app.session.ApiUrls

class ScoreOrderCancelRequest(private val orderId: String?) {
    suspend operator fun invoke(): Response {
        // orderId travels in the query string, and the PUT has no body.
        return HttpHelper.putJson("${ApiUrls.pointGoodsCancelOrderUrl}?orderId=${orderId}", null)
    }

}
