/*
 * Fetches one page of goods through FetchGoodsListRequest and posts the outcome to the ScoreVM.
 * The decoded page data goes to scoreGoodsList2, and any failure goes to generalError.
 */
package com.dortalor.tuanpin.viewmodel

import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.ScoreGoodsListEntity
import com.dortalor.tuanpin.utils.JsonParser
import app.data.ApiRequester
import kotlinx.coroutines.CoroutineScope

class LoadGoodsList(private val page: Int, private val vm: ScoreVM) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The page number comes from the caller, but the page size is always 15.
        val params = mapOf(
            "page" to page,
            "size" to 15
        )
        when (val rs = ApiRequester.requestResult {
            FetchGoodsListRequest(params).invoke()
        }) {
            is DataResult.Success -> {
                // Uses the paging-array parser, so data holds the page's list. A null res falls
                // through to the error branch.
                val res = JsonParser.fromReqPagingJsonArray(rs.result, ScoreGoodsListEntity::class.java)
                if ("00000" == res?.code) {
                    vm.scoreGoodsList2.postValue(res.data)
                } else {
                    // A code other than "00000" becomes Error "1001" with the server msg, the same
                    // rule CommitGoods uses.
                    val err = DataResult.Error("1001", res?.msg)
                    vm.generalError.postValue(err)
                }
            }

            is DataResult.Error -> vm.generalError.postValue(rs)
            else -> {}
        }
    }
}
