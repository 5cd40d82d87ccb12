package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls

/**
 * 查询当前参团状态
 */
internal suspend fun currentJoinRequest(heyId: String?) = HttpHelper.getPath(ApiUrls.heyGroupRecordCommonUrl + "?heyId=" + heyId)
