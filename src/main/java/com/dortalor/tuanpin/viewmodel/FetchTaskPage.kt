/*
 * Posts params as JSON to the task list URL and returns the raw response.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

suspend fun taskPageRequest(params: Map<String, String>): Response {
    return HttpHelper.postJson(ApiUrls.taskListUrl, params)
}
