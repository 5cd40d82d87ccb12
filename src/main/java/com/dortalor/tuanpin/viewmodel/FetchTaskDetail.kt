package com.dortalor.tuanpin.viewmodel

import http.HttpHelper
import api.UrlPaths
import okhttp3.Response

suspend fun FetchTaskDetail(utId: String): Response {
    // utId becomes the last path segment, e.g. "42" gives SCORE_TASK_DETAIL followed by "/42".
    return HttpHelper.get(UrlPaths.SCORE_TASK_DETAIL + "/" + utId)
}
