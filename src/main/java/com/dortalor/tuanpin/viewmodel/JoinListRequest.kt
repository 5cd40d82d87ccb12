/*
 * Requests ApiUrls.horseRaceLampUrl with no parameters and returns the raw Response for the caller
 * to parse.
 */
package com.dortalor.tuanpin.viewmodel

import app.session.ApiUrls
import app.network.HttpHelper
import okhttp3.Response

// 秒杀参与列表请求：GET
class JoinListRequest {
    // 发送秒杀参与列表请求
    suspend fun send(): Response {
        return HttpHelper.getPath(ApiUrls.horseRaceLampUrl)
    }
}
