package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import okhttp3.Response
import app.session.ApiUrls

class CheckCanScoreRequest(private val id: String) {
    suspend operator fun invoke(): Response {
        // The id is appended as the last path segment of the check URL.
        return ApiClient.get("${ApiUrls.pointGoodsCheckUrl}/${id}")
    }
}
