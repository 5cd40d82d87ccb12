/*
 * Submits a seckill order for one goods item and reports the outcome through the view model's
 * LiveData, not a return value. commit builds the request body from the constructor fields and
 * runs a SecKillCommitRequest through ApiRequester. It then parses the reply and posts the data to
 * commitResult or an error to errorResult.
 */
package com.dortalor.tuanpin.viewmodel

import app.data.ApiRequester
import kotlinx.coroutines.CoroutineScope
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.SecKillCommitResultEntity
import com.dortalor.tuanpin.entity.SeckillCommitGoodsEntity
import com.dortalor.tuanpin.utils.JsonParser
import java.io.Serializable

internal class SecKillCommitLoader(
    private val goodsId: String?,
    private val sasId: String,
    private val address: AddressEntity?,
    private val remark: String,
    private val vm: SecKillVM) {
    suspend fun CoroutineScope.commit() {
        val goodsList = arrayListOf(SeckillCommitGoodsEntity(goodsId, "1", "1"))
        // A null address sends every oa* field as null, and both postage fields are always 0.
        val params = mapOf<String, Serializable?>(
            "sasId" to sasId,
            "postageId" to 0,
            "orderPostage" to 0,
            "oaName" to address?.addressName,
            "oaPhone" to address?.addressPhone,
            "oaLabel" to address?.addressLabel,
            "oaDistrict" to address?.addressDistrict,
            "oaDetail" to address?.addressDetail,
            "orderRemark" to remark,
            "goodsList" to goodsList
        )

        when (val result = ApiRequester.requestResult(SecKillCommitRequest(params))) {
            is DataResult.Success -> {
                val json = result.result as String

                val resultEntity =
                    JsonParser.fromReqJson(json, SecKillCommitResultEntity::class.java)
                // Only code "00000" counts as success; a null entity fails this check and posts an
                // error whose msg is null.
                if ("00000" == resultEntity?.code) {
                    vm.commitResult.postValue(resultEntity?.data)
                } else {
                    vm.errorResult.postValue(DataResult.Error("1001", resultEntity?.msg))
                }
            }
            is DataResult.Error -> {
                vm.errorResult.postValue(result)
            }
        }
    }
}
