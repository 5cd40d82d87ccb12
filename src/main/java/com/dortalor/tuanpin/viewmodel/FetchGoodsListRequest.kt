/*
 * Posts integer paging parameters as JSON to ApiUrls.pointGoodsListUrl and returns the raw,
 * unparsed Response.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import okhttp3.Response
import app.session.ApiUrls

class FetchGoodsListRequest(private val params: Map<String, Int>) {
    suspend operator fun invoke(): Response {
        return HttpHelper.postJson(ApiUrls.pointGoodsListUrl, params)
    }
}
