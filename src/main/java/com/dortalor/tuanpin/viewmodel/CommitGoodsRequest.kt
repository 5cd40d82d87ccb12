package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import okhttp3.Response
import app.session.ApiUrls

class CommitGoodsRequest(private val params: Map<String, String>) {
    suspend operator fun invoke(): Response {
        // The string map is posted as the JSON order body.
        return ApiClient.postJson(ApiUrls.pointGoodsCommitOrderUrl, params)
    }
}
