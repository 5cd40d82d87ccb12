package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls

/**
 * 拼团列表
 */
internal suspend fun GroupListRequest() = HttpHelper.getPath(ApiUrls.heyGroupSlideshowUrl)
