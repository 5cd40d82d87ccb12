/*
 * Calling an instance sends a GET, with no parameters, to the fixed seckill themes URL.
 */
package com.dortalor.tuanpin.viewmodel

import app.session.ApiUrls
import app.network.HttpHelper

/**
 * description 秒杀主题数据请求
 */

class SecKillThemeListRequest {

    suspend operator fun invoke() =
        HttpHelper.getPath(ApiUrls.seckillThemesUrl)

}
