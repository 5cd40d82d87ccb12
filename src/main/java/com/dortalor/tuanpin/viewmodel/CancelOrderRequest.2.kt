package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import okhttp3.Response
import app.session.ApiUrls

class CancelOrderRequest(private val orderId: String) {
    suspend operator fun invoke(): Response {
        // orderId travels in the query string, and the PUT has no body.
        return ApiClient.put("${ApiUrls.pointGoodsCancelOrderUrl}?orderId=${orderId}", null)
    }

}
