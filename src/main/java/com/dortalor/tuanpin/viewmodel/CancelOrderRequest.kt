package com.dortalor.tuanpin.viewmodel

import app.network.ApiClient
import app.session.ApiUrls

/**
 * 取消订单
 */
internal suspend fun CancelOrderRequest(orderId: String) = ApiClient.put(ApiUrls.mineHeyGroupCancelUrl + "?orderId=" + orderId,null)
