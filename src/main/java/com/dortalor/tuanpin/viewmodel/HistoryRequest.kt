package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import app.session.ApiUrls

/**
 * 拼团历史
 */
internal suspend fun HistoryRequest(heyId: String) = ApiClient.get(ApiUrls.heyGroupRecordUrl + "/" + heyId)
