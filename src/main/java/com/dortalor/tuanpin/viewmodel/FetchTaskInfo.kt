/*
 * Issues a GET to the task list count URL and returns the raw response.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

suspend fun taskInfoRequest(): Response {
    return HttpHelper.getPath(ApiUrls.taskListCountUrl)
}
