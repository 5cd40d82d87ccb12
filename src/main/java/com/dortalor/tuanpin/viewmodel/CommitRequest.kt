package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import app.session.ApiUrls

/**
 * 提交订单
 */
internal suspend fun CommitRequest(params: Map<String, String>) = ApiClient.postJson(ApiUrls.heyGroupOrderCommitUrl, params)
