/*
 * Fetches one goods item by building a path from the activities-list URL, saId and goodsId,
 * sending a GET through HttpHelper and returning the raw response.
 */
package com.dortalor.tuanpin.viewmodel

import app.session.ApiUrls
import app.network.HttpHelper
import okhttp3.Response

// 秒杀商品详情请求：GET
class SecKillGoodsDetailRequest(
    private val saId: String,
    private val goodsId: String
) {
    // 发送商品详情请求，返回原始响应
    suspend fun send(): Response {
        // Both ids go into the path as given, with no URL encoding here.
        val url = "${ApiUrls.seckillTopicActsListUrl}/${saId}/goods/${goodsId}"
        return HttpHelper.getPath(url)
    }
}
