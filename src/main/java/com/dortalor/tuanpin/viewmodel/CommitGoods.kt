/*
 * Posts an order built from an address id, a pgId and a remark, then reports the outcome on the
 * ScoreVM. A decoded ScoreCommitEntity's data is posted to commitEntity, and any failure is posted
 * to generalError. ApiRequester.requestResult wraps the network call and yields a DataResult. Only
 * Success and Error are handled; any other result is ignored.
 */
package com.dortalor.tuanpin.viewmodel

import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.ScoreCommitEntity
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester
import kotlinx.coroutines.CoroutineScope

class CommitGoods(private val addressId: String?, private val pgId: String?, private val remark: String?, private val vm: ScoreVM) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Every value is a String because CommitGoodsRequest takes Map<String, String?>. postageId
        // is always empty and orderPostage always "0", whatever the caller passes.
        val params = mapOf(
            "addressId" to addressId,
            "pgId" to pgId,
            "postageId" to "",
            "orderPostage" to "0",
            "remark" to remark
        )
        when (val rs = ApiRequester.requestResult {
            CommitGoodsRequest(params).invoke()
        }) {
            is DataResult.Success -> {
                // The body is parsed as an envelope with code, msg and data, and res can be null.
                val res = JsonParser.fromReqJson(rs.result, ScoreCommitEntity::class.java)
                // Only the code "00000" counts as success. Any other code, or a null res, becomes
                // Error "1001" carrying the server msg, which is null when res is null.
                if ("00000" == res?.code) {
                    vm.commitEntity.postValue(res.data)
                } else {
                    val err = DataResult.Error("1001", res?.msg)
                    vm.generalError.postValue(err)
                }
            }

            is DataResult.Error -> vm.generalError.postValue(rs)
            else -> {}
        }
    }
}
