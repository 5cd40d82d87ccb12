package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import app.session.ApiUrls

/**
 * 查询当前参团状态
 */
internal suspend fun CurrentJoinRequest(heyId: String) = ApiClient.get(ApiUrls.heyGroupRecordCommonUrl + "?heyId=" + heyId)
