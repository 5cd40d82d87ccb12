/*
 * Loads one page of orders, fifteen per page, from mineHeyGroupUrl, optionally filtered by status.
 * The parsed paging list goes to orderList when the code is "00000"; any other code becomes error
 * 1001 on generalError, and a failed request is posted there unchanged, as in the detail loader.
 */
package com.dortalor.tuanpin.viewmodel

import app.coroutine.LaunchScope
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.HeyGroupOrderListEntity
import com.dortalor.tuanpin.entity.enums.HeyGroupOrderStatus
import com.dortalor.tuanpin.utils.JsonParser

class OrderListLoader(
    private val page: Int,
    private val status: HeyGroupOrderStatus,
    private val vm: HeyGroupVM
) {

    suspend fun LaunchScope.load() {
        // Page size is fixed at 15; page is sent as given, with no bounds check here.
        val params = mutableMapOf("page" to page.toString(), "size" to "15")

        // A null or blank status value leaves orderStatus out, so the query carries no status
        // filter; for example, a status whose value is "" lists all orders.
        status.value?.let { status ->
            if (status.isNotBlank()) {
                params["orderStatus"] = status
            }
        }

        val response = ApiRequester.requestResult { HttpHelper.getQuery(ApiUrls.mineHeyGroupUrl, params) }

        when (response) {
            is DataResult.Success -> {
                val responseData =
                    JsonParser.fromReqPagingJsonArray(response.result as String, HeyGroupOrderListEntity::class.java)

                if ("00000" == responseData?.code) {
                    vm.orderList.postValue(responseData?.data)
                } else {
                    vm.generalError.postValue(DataResult.Error("1001", responseData?.msg))
                }
            }

            is DataResult.Error -> {
                vm.generalError.postValue(response)
            }
        }
    }
}
