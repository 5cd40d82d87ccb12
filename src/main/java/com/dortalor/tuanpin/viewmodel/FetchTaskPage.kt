package com.dortalor.tuanpin.viewmodel

import http.HttpHelper
import api.UrlPaths
import okhttp3.Response

suspend fun FetchTaskPage(params: Map<String, String>): Response {
    // Posts params as given and returns the response unchecked.
    return HttpHelper.post(UrlPaths.SCORE_TASK_PAGE, params)
}
