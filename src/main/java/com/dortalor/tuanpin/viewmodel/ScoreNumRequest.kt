package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import app.session.ApiUrls
import okhttp3.Response

internal class ScoreNumRequest() : suspend () -> Response {
    /**
     * Takes no parameters, so every call requests the same URL.
     */
    override suspend fun invoke(): Response = ApiClient.get(ApiUrls.pointRecordUrl)
}
