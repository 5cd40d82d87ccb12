/*
 * Submits a group order by posting heyId, addressId and remark through commitRequest, parses the
 * reply into HeyGroupCommitEntity, and routes the result to vm.commitData or vm.generalError.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import app.data.ApiRequester
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.HeyGroupCommitEntity
import com.dortalor.tuanpin.utils.JsonParser
import kotlin.collections.mapOf

/**
 * 提交拼团订单，成功结果发布到 commitData，失败发布到 generalError
 */
internal suspend fun commitCoroutine(vm: HeyGroupVM, heyId: String, addressId: String, remark: String) {
    val params: Map<String, String> = mapOf(
            "heyId" to heyId,
            "addressId" to addressId,
            "remark" to remark
    )
    val res = ApiRequester.requestResult { commitRequest(params) }
    when (res) {
        is DataResult.Success -> {
            val e = JsonParser.fromReqJson(res.result, HeyGroupCommitEntity::class.java)
            // A successful request is not enough: only a parsed body whose code equals "00000"
            // posts its data, and a null parse also falls to the error branch with a null message.
            if ("00000" == e?.code) {
                (vm.commitData as MutableLiveData).postValue(e?.data)
            } else {
                vm.generalError.postValue(DataResult.Error("1001", e?.msg))
            }
        }
        is DataResult.Error -> {
            // Request-level failures are forwarded unchanged rather than rewrapped with the "1001"
            // code.
            vm.generalError.postValue(res)
        }
    }
}
