package com.dortalor.tuanpin.viewmodel

import network.HttpHelper
import session.UrlPaths
import okhttp3.Response

// Fetches the seckill goods join list with the given query parameters.
internal class GoodsJoinListCall(private val params: Map<String, String>) {
    /**
     * Returns the raw Response unparsed. Reading the body is left to the caller.
     */
    suspend operator fun invoke(): Response {
        val url = UrlPaths.SECKILL_GOODS_JOIN_LIST
        return HttpHelper.get(url, params)
    }
}
