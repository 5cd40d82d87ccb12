/*
 * Builds a GET path from ApiUrls.pointGoodsCheckUrl, a slash and the id, and returns the unparsed
 * Response.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import okhttp3.Response
import app.session.ApiUrls

class CheckCanScoreRequest(private val id: String?) {
    suspend operator fun invoke(): Response {
        return HttpHelper.getPath("${ApiUrls.pointGoodsCheckUrl}/${id}")
    }
}
