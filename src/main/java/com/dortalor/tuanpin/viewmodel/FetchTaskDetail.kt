package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

suspend fun taskDetailRequest(utId: String): Response {
    // utId becomes the last path segment, e.g. "42" gives taskDetailListUrl followed by "/42".
    return HttpHelper.getPath(ApiUrls.taskDetailListUrl + "/" + utId)
}
