/*
 * Issues a GET on ApiUrls.pointGoodsDetailUrl with the id appended as a path segment, returning
 * the raw Response.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import okhttp3.Response
import app.session.ApiUrls

class GoodsDetailRequest(private val id: String?) {
    suspend operator fun invoke(): Response {
        return HttpHelper.getPath("${ApiUrls.pointGoodsDetailUrl}/${id}")
    }
}
