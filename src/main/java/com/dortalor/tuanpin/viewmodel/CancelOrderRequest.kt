package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls

/**
 * 取消订单
 */
internal suspend fun cancelOrderRequest(orderId: String?) = HttpHelper.putJson(ApiUrls.mineHeyGroupCancelUrl + "?orderId=" + orderId,null)
