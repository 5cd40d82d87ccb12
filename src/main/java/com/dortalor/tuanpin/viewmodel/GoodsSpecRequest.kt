/*
 * Fetches goodsSels for one goodsId via HttpHelper.getPath and returns the raw Response unparsed.
 */
package com.dortalor.tuanpin.viewmodel

import app.session.ApiUrls
import app.network.HttpHelper
import okhttp3.Response

// 商品规格请求：GET
class GoodsSpecRequest(
    private val goodsId: String?
) {
    // 发送商品规格列表请求
    suspend fun send(): Response {
        val url = "${ApiUrls.goodsUrl}/${goodsId}/goodsSels"
        return HttpHelper.getPath(url)
    }
}
