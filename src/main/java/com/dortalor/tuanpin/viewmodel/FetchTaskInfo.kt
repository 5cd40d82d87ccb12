package com.dortalor.tuanpin.viewmodel

import http.HttpHelper
import api.UrlPaths
import okhttp3.Response

/**
 * Returns the raw response without checking its status or body.
 */
suspend fun FetchTaskInfo(): Response {
    return HttpHelper.get(UrlPaths.SCORE_TASK_INFO)
}
