/*
 * Loads the score task page for one status. The status value is sent through taskPageRequest via
 * ApiRequester, the JSON reply is parsed, and the result goes to scoreTaskPages or generalError.
 */
package com.dortalor.tuanpin.viewmodel

import app.data.ApiRequester
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.ScoreTaskPageEntity
import com.dortalor.tuanpin.entity.enums.ScoreTaskStatus
import com.dortalor.tuanpin.utils.JsonParser

suspend fun ScoreVM.loadTaskPage(status: ScoreTaskStatus) {
    val params = mapOf("pointTaskStatusEnum" to status.value)
    val rawData = ApiRequester.requestResult { taskPageRequest(params) }
    when (rawData) {
        is DataResult.Success -> {
            // If parsing yields null, the code check below fails, so an error with a null message
            // is posted.
            val taskPageEntity = JsonParser.fromReqJsonArray(
                rawData.result as String,
                ScoreTaskPageEntity::class.java
            )
            // "00000" is the server's success code
            if ("00000" == taskPageEntity?.code) {
                scoreTaskPages.postValue(taskPageEntity.data)
            } else {
                generalError.postValue(DataResult.Error("1001", taskPageEntity?.msg))
            }
        }
        is DataResult.Error -> {
            // Request-level failures are forwarded unchanged.
            generalError.postValue(rawData)
        }
    }
}
