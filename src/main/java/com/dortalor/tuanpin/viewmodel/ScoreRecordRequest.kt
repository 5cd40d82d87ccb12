/*
 * Suspend call for one record page; the page and a fixed size of 15 are appended to the URL as a
 * query string.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

internal class ScoreRecordRequest(private val page: Int) : suspend () -> Response {
    override suspend fun invoke(): Response = HttpHelper.getPath(ApiUrls.pointRecordListUrl+"?page=$page&size=15")
}
