/*
 * Suspend call that posts the order-list parameters as JSON to the point-goods order URL.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

internal class OrderListRequest(private val params: Map<String, String>) : suspend () -> Response {
    override suspend fun invoke(): Response = HttpHelper.postJson(ApiUrls.pointGoodsOrderUrl, params)
}
