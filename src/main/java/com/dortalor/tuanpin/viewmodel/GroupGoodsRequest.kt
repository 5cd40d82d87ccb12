package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls

/**
 * 拼团商品详情
 */
internal suspend fun groupGoodsRequest(heyId: String) = HttpHelper.getPath(ApiUrls.heyGroupActDetailUrl + "/" + heyId)
