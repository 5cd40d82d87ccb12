/*
 * Suspend call that posts the task parameters, whose values may be null, as JSON to the
 * receive-task URL.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

internal class ScoreTaskRequest(private val params: Map<String, String?>) : suspend () -> Response {
    override suspend fun invoke(): Response = HttpHelper.postJson(ApiUrls.receiveTaskUrl, params)
}
