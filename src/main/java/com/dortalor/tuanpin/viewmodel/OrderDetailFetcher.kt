/*
 * Loads one order's detail by sending its id, as a one-element list, through OrderDetailRequest,
 * then parses the body and posts either the data or an error to the ScoreVM.
 */
package com.dortalor.tuanpin.viewmodel

import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.ScoreOrderDetailEntity
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester

internal class OrderDetailFetcher(private val orderId: String, private val vm: ScoreVM) {

    suspend fun fetch() {
        val orderList = listOf(orderId)
        when (val result = ApiRequester.requestResult(OrderDetailRequest(orderList))) {
            is DataResult.Success -> {
                val obj = JsonParser.fromReqJson(
                    result.result as String,
                    ScoreOrderDetailEntity::class.java
                )
                // If parsing yields null, obj?.code is null, so this check fails and the posted
                // error has a null message.
                if ("00000" == obj?.code) {
                    vm.scoreOrderDetail.postValue(obj.data)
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
