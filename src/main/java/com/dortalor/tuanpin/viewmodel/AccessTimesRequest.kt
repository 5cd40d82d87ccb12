/*
 * Calling an instance sends a GET to the seckill activities URL, followed by the stored id and
 * then accessTimes.
 */
package com.dortalor.tuanpin.viewmodel

import app.session.ApiUrls
import app.network.HttpHelper

/**
 * description 秒杀访问次数数据请求
 */

class AccessTimesRequest(private val sasId: String) {

    suspend operator fun invoke() =
        HttpHelper.getPath("${ApiUrls.seckillActsUrl}/${sasId}/accessTimes")

}
