package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import app.session.ApiUrls

/**
 * 拼团列表
 */
internal suspend fun GroupListRequest() = ApiClient.get(ApiUrls.heyGroupSlideshowUrl)
