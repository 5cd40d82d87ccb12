/*
 * Suspend call that hands the id list to HttpHelper.getPath with the order-detail URL.
 */
package com.dortalor.tuanpin.viewmodel

import app.network.HttpHelper
import app.session.ApiUrls
import okhttp3.Response

internal class OrderDetailRequest(private val orderList: List<String>) : suspend () -> Response {
    override suspend fun invoke(): Response = HttpHelper.getPath(ApiUrls.pointGoodsOrderAltUrl, orderList)
}
