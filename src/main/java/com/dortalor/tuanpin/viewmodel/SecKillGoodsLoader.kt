/*
 * Loads one page of seckill goods, 15 per page, for a saId and time slot, and posts the parsed
 * list to goodsList or any failure to generalError.
 */
package com.dortalor.tuanpin.viewmodel

import app.data.ApiRequester
import kotlinx.coroutines.CoroutineScope
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.SecKillGoodsEntity
import com.dortalor.tuanpin.utils.JsonParser

internal class SecKillGoodsLoader(
    private val timeStr: String?,
    private val page: Int,
    private val vm: SecKillVM,
    private val saId: String) {
    suspend fun CoroutineScope.load() {
        // timeStr holds "hours:minutes"
        val timeArray = timeStr?.split(":")
        // A null timeStr sends empty hours and minutes, while a non-null one needs a colon:
        // "10:30" gives hours "10" and minutes "30".
        val hours = timeArray?.get(0) ?: ""
        val minutes = timeArray?.get(1) ?: ""
        val params = mapOf(
            "page" to page.toString(),
            "size" to "15",
            "hours" to hours,
            "minutes" to minutes
        )

        when (val result = ApiRequester.requestResult(SecKillGoodsRequest(saId, params))) {
            is DataResult.Success -> {
                // A success result must carry a String body, or this cast throws.
                val json = result.result as String

                val resultEntity =
                    JsonParser.fromReqJsonArray(json, SecKillGoodsEntity::class.java)
                if ("00000" == resultEntity?.code) {
                    vm.goodsList.postValue(resultEntity?.data)
                } else {
                    vm.generalError.postValue(DataResult.Error("1001", resultEntity?.msg))
                }
            }
            is DataResult.Error -> {
                vm.generalError.postValue(result)
            }
        }
    }
}
