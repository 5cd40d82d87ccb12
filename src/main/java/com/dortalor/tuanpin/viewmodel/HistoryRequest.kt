package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls

/**
 * 拼团历史
 */
internal suspend fun historyRequest(heyId: String) = HttpHelper.getPath(ApiUrls.heyGroupRecordUrl + "/" + heyId)
