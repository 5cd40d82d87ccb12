package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls

/**
 * 拼团列表
 */
internal suspend fun groupListRequest() = HttpHelper.getPath(ApiUrls.heyGroupSlideshowUrl)
