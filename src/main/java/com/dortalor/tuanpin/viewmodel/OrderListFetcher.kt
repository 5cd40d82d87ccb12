/*
 * Loads one page of score orders, optionally filtered by status, through OrderListRequest, then
 * parses the paged JSON and posts the list or an error to the ScoreVM.
 */
package com.dortalor.tuanpin.viewmodel

import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.ScoreOrderListEntity
import com.dortalor.tuanpin.entity.enums.ScoreOrderStatus
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester

internal class OrderListFetcher(private val page: Int, private val status: ScoreOrderStatus, private val vm: ScoreVM) {

    suspend fun fetch() {
        // The page size is fixed at 15 and all values are sent as strings, so page 2 gives
        // {page=2, size=15}.
        val param = mutableMapOf("page" to page.toString(), "size" to 15.toString())
        // A status whose value is null or blank sends no orderStatus key.
        if (!status.value.isNullOrBlank()) {
            param["orderStatus"] = status.value
        }
        when (
            val result = ApiRequester.requestResult(
                OrderListRequest(param)
            )
        ) {
            is DataResult.Success -> {
                val obj = JsonParser.fromReqPagingJsonArray(
                    result.result as String, ScoreOrderListEntity::class.java
                )
                // Same check as the detail fetcher: a null parse result posts an error with a null
                // message.
                if ("00000" == obj?.code) {
                    vm.scoreOrderList.postValue(obj.data)
                } else {
                    vm.generalError.postValue(DataResult.Error("1001", obj?.msg))
                }
            }

            is DataResult.Error -> {
                vm.generalError.postValue(result)
            }

            else -> {}
        }
    }
}
