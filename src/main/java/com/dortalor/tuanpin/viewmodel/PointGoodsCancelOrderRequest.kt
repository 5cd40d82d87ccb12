package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import okhttp3.Response
import app.session.ApiUrls

/**
 * 取消积分商品订单 (the hey-group cancel is the function CancelOrderRequest)
 */
class PointGoodsCancelOrderRequest(private val orderId: String) {
    suspend operator fun invoke(): Response {
        // orderId travels in the query string, and the PUT has no body.
        return HttpHelper.putJson("${ApiUrls.pointGoodsCancelOrderUrl}?orderId=${orderId}", null)
    }

}
