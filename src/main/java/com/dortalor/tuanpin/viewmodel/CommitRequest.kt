package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls

/**
 * 提交订单
 */
internal suspend fun commitRequest(params: Map<String, String>) = HttpHelper.postJson(ApiUrls.heyGroupOrderCommitUrl, params)
