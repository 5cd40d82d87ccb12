/*
 * Sends params via HttpHelper.postJson to a path built from saId and goodsId, and returns the raw
 * Response unparsed.
 */
package com.dortalor.tuanpin.viewmodel

import app.session.ApiUrls
import app.network.HttpHelper
import okhttp3.Response
import java.io.Serializable

// 商品规格提交请求：POST
class GoodsSpecMsgPostRequest(
    private val saId: String?,
    private val goodsId: String?,
    private val params: Map<String, Serializable>
) {
    // 发送商品规格提交请求
    suspend fun send(): Response {
        // A null id is written into the path as the text null.
        val url = "${ApiUrls.seckillTopicActsSecondUrl}/${saId}/goods/${goodsId}/goodsSpe"
        return HttpHelper.postJson(url, params)
    }
}
