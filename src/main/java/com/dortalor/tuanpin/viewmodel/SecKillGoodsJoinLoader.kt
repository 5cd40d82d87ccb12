/*
 * Fetches the goods-join list for the given saId and posts the parsed list to goodsJoinList, or
 * any failure to goodsJoinError, on the view model.
 */
package com.dortalor.tuanpin.viewmodel

import app.data.ApiRequester
import kotlinx.coroutines.CoroutineScope
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.SecKillGoodsJoinEntity
import com.dortalor.tuanpin.utils.JsonParser

internal class SecKillGoodsJoinLoader(
    private val saId: String,
    private val vm: SecKillVM
) {
    suspend fun CoroutineScope.load() {
        val params = mapOf("saId" to saId)

        // A reference to invoke is passed, so the request runs inside ApiRequester rather than
        // here.
        when (val result = ApiRequester.requestResult(GoodsJoinListCall(params)::invoke)) {
            is DataResult.Success -> {
                val json = result.result as String

                val resultEntity = JsonParser.fromReqJsonArray(json, SecKillGoodsJoinEntity::class.java)
                // The reply is parsed as an array payload; any other code, including a null
                // entity, becomes an error carrying the server msg.
                if ("00000" == resultEntity?.code) {
                    vm.goodsJoinList.postValue(resultEntity?.data)
                } else {
                    vm.goodsJoinError.postValue(DataResult.Error("1001", resultEntity?.msg))
                }
            }
            is DataResult.Error -> {
                vm.goodsJoinError.postValue(result)
            }
        }
    }
}
