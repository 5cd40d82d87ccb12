package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import app.session.ApiUrls

/**
 * 拼团活动详情
 */
internal suspend fun ActivityRequest(heyId: String) = ApiClient.get(ApiUrls.heyGroupActUrl + "/" + heyId)
