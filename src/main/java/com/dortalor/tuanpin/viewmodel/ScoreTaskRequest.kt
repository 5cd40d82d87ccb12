package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import app.session.ApiUrls
import okhttp3.Response

internal class ScoreTaskRequest(private val params: Map<String, String>) : suspend () -> Response {
    /**
     * The caller's map goes through postJson unchanged; this class adds no keys.
     */
    override suspend fun invoke(): Response = ApiClient.postJson(ApiUrls.receiveTaskUrl, params)
}
