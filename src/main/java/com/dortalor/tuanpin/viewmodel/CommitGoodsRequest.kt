/*
 * Posts the parameter map as JSON to ApiUrls.pointGoodsCommitOrderUrl and returns the unparsed
 * Response to its caller.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import okhttp3.Response
import app.session.ApiUrls

class CommitGoodsRequest(private val params: Map<String, String?>) {
    suspend operator fun invoke(): Response {
        return HttpHelper.postJson(ApiUrls.pointGoodsCommitOrderUrl, params)
    }
}
