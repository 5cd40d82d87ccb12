package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls

/**
 * 拼团活动详情
 */
internal suspend fun activityRequest(heyId: String) = HttpHelper.getPath(ApiUrls.heyGroupActUrl + "/" + heyId)
