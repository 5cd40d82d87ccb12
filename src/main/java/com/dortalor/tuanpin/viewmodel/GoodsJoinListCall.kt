package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

// Fetches the seckill goods join list with the given query parameters.
internal class GoodsJoinListCall(private val params: Map<String, String>) {
    /**
     * Returns the raw Response unparsed. Reading the body is left to the caller.
     */
    suspend operator fun invoke(): Response {
        val url = ApiUrls.seckillParticipatedCountUrl
        return HttpHelper.getQuery(url, params)
    }
}
