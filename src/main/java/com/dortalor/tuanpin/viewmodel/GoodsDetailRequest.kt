package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import okhttp3.Response
import app.session.ApiUrls

class GoodsDetailRequest(private val id: String) {
    suspend operator fun invoke(): Response {
        // The goods id is appended as the last path segment.
        return ApiClient.get("${ApiUrls.pointGoodsDetailUrl}/${id}")
    }
}
