package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import app.session.ApiUrls

/**
 * 拼团商品详情
 */
internal suspend fun GroupGoodsRequest(heyId: String) = ApiClient.get(ApiUrls.heyGroupActDetailUrl + "/" + heyId)
