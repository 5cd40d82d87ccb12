/*
 * Builds a body of hours, minutes and goodsSels and posts it through GoodsSpecMsgPostRequest
 * wrapped in ApiRequester.requestResult. It then routes the outcome into SecKillVM: parsed data
 * goes to goodsSpecMsg and every failure goes to confirmError. run suspends, so it must be called
 * from a coroutine.
 */
package com.dortalor.tuanpin.viewmodel

import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.GoodsSelectSpecEntity
import com.dortalor.tuanpin.entity.SecKillGoodsSpecMsgEntity
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester
import java.io.Serializable

// 商品规格提交执行器，负责请求执行与结果解析
class GoodsSpecMsgSubmitter(
    private val hours: String,
    private val minutes: String,
    private val goodsSels: ArrayList<GoodsSelectSpecEntity>,
    private val vm: SecKillVM,
    private val saId: String,
    private val goodsId: String
) {
    // 执行提交请求并回写结果
    suspend fun run() {
        val params = mapOf<String, Serializable>(
            "hours" to hours,
            "minutes" to minutes,
            "goodsSels" to goodsSels
        )
        val request = GoodsSpecMsgPostRequest(saId, goodsId, params)
        // An Error from requestResult is forwarded to confirmError as is, so it keeps its own code
        // rather than 1001.
        when (val result = ApiRequester.requestResult { request.send() }) {
            is DataResult.Success -> {
                val entity = JsonParser.fromReqJson(result.result, SecKillGoodsSpecMsgEntity::class.java)
                // Only code 00000 counts as success. A null entity also falls to the else branch,
                // where it posts a null msg.
                if (entity?.code == "00000") {
                    vm.goodsSpecMsg.postValue(entity.data)
                } else {
                    // Failures are posted to confirmError, under code "1001".
                    vm.confirmError.postValue(DataResult.Error("1001", entity?.msg))
                }
            }

            is DataResult.Error -> vm.confirmError.postValue(result)
        }
    }
}
