/*
 * Builds the acts path under seckillTopicUrl for topicId, sends params through HttpHelper.getQuery
 * and returns the raw Response.
 */
package com.dortalor.tuanpin.viewmodel

import app.session.ApiUrls
import app.network.HttpHelper
import okhttp3.Response

// 主题列表请求：GET，支持分页参数
class ThemeListRequest(
    private val topicId: String,
    private val params: Map<String, String>
) {
    // 发送主题列表请求
    suspend fun send(): Response {
        val url = "${ApiUrls.seckillTopicUrl}/${topicId}/acts"
        return HttpHelper.getQuery(url, params)
    }
}
