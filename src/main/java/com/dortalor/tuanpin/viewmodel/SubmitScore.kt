/*
 * Submits a score for a task. The three values are sent through ApiRequester, and the reply is
 * parsed as ApiResult and posted to actionResult on success or to confirmError otherwise.
 */
package com.dortalor.tuanpin.viewmodel

import app.data.ApiRequester
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.utils.JsonParser

suspend fun ScoreVM.submitScore(ptId: String?, taskPoint: String?, taskTotalAmount: String?) {
    // Any argument may be null; it stays in the map as a null value rather than being left out.
    val params = mapOf(
        "ptId" to ptId, "taskPoint" to taskPoint, "taskTotalAmount" to taskTotalAmount
    )
    val rawData = ApiRequester.requestResult(ScoreTaskRequest(params))
    when (rawData) {
        is DataResult.Success -> {
            val actionResultEntity = JsonParser.fromJson(
                rawData.result as String,
                ApiResult::class.java
            )
            // "00000" is the server's success code
            if ("00000" == actionResultEntity?.code) {
                actionResult.postValue(actionResultEntity)
            } else {
                confirmError.postValue(DataResult.Error("1001", actionResultEntity?.msg))
            }
        }
        is DataResult.Error -> {
            // Request-level errors reach confirmError as returned, not rewrapped.
            confirmError.postValue(rawData)
        }
    }
}
