package com.dortalor.tuanpin.viewmodel

import api.UrlPaths
import network.HttpHelper

/**
 * description 秒杀主题数据请求
 */

class SecKillThemeListRequest {

    /**
     * Operator invoke lets callers run the request as request().
     */
    suspend operator fun invoke() =
        HttpHelper.get(UrlPaths.SECKILL_THEME_LIST)

}
