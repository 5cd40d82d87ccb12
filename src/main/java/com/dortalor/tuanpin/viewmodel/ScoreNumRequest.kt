/*
 * Suspend call that fetches the point record URL with no parameters.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

internal class ScoreNumRequest() : suspend () -> Response {
    override suspend fun invoke(): Response = HttpHelper.getPath(ApiUrls.pointRecordUrl)
}
