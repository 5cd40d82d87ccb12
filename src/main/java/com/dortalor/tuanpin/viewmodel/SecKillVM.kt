/*
 * Runs the seckill screens' network loads and submissions and publishes their results as LiveData.
 * Each public method starts a coroutine in viewModelScope on the IO dispatcher, so work stops when
 * the view model is cleared. Inline loaders go request, then DataResult, then JSON parse, then a
 * check for code "00000". On success they post the payload to a field; on failure they post to
 * generalError or confirmError. Commit, goods, join-list, spec-submit and theme-detail work goes
 * to helper classes that are handed this view model. postValue is used because these coroutines do
 * not run on the main thread.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutine.DispatcherProvider
import app.data.ApiRequester
import com.dortalor.tuanpin.entity.AddressEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.GoodsSelectSpecEntity
import com.dortalor.tuanpin.entity.SecKillActTimeEntity
import com.dortalor.tuanpin.entity.SecKillCommitResultEntity
import com.dortalor.tuanpin.entity.SecKillFragmentEntity
import com.dortalor.tuanpin.entity.SecKillGoodsDetailEntity
import com.dortalor.tuanpin.entity.SecKillGoodsEntity
import com.dortalor.tuanpin.entity.SecKillGoodsJoinEntity
import com.dortalor.tuanpin.entity.SecKillGoodsSpecMsgEntity
import com.dortalor.tuanpin.entity.SecKillJoinListEntity
import com.dortalor.tuanpin.entity.SecKillNumEntity
import com.dortalor.tuanpin.entity.SecKillSpecEntity
import com.dortalor.tuanpin.entity.SecKillThemeDetailEntity
import com.dortalor.tuanpin.entity.SecKillThemeListEntity
import com.dortalor.tuanpin.utils.JsonParser
import kotlinx.coroutines.launch

/**
 * generalError and confirmError are not declared here, so they come from GoodsDetailVM and are
 * shared with its own loads.
 */
class SecKillVM : GoodsDetailVM() {
    val goodsList = MutableLiveData<List<SecKillGoodsEntity>>()
    val fragmentData = MutableLiveData<SecKillFragmentEntity>()
    val goodsJoinList = MutableLiveData<List<SecKillGoodsJoinEntity>>()
    val errorResult = MutableLiveData<DataResult.Error>()
    val goodsJoinError = MutableLiveData<DataResult.Error>()
    val themeDetailList = MutableLiveData<List<SecKillThemeDetailEntity>>()
    val actTime = MutableLiveData<SecKillActTimeEntity>()
    val goodsDetail = MutableLiveData<SecKillGoodsDetailEntity>()
    val numData = MutableLiveData<SecKillNumEntity>()
    val specList = MutableLiveData<List<SecKillSpecEntity>>()
    val goodsSpecMsg = MutableLiveData<SecKillGoodsSpecMsgEntity>()
    val commitResult = MutableLiveData<SecKillCommitResultEntity>()

    /**
     * Passes the request's send function as a reference. The result is the raw JSON body, or null,
     * and is parsed by the caller.
     */
    private suspend fun requestJoinList(): String? {
        return ApiRequester.requestString(JoinListRequest()::send)
    }

    private suspend fun requestThemeList(): String? {
        return ApiRequester.requestString(SecKillThemeListRequest()::invoke)
    }

    /**
     * A null saId becomes an empty string before the request. A transport failure is posted
     * unchanged. A parsed reply whose code is not "00000" becomes Error("1001") carrying the
     * server msg, which may be null.
     */
    fun loadActTime(saId: String?) {
        viewModelScope.launch(DispatcherProvider.io()) {
            val result =
                ApiRequester.requestResult(SecKillTimesRequest(saId.orEmpty()))
            if (result is DataResult.Success) {
                val reqResult = JsonParser.fromReqJson(result.result as String, SecKillActTimeEntity::class.java)
                // The constant is on the left and the call is null-safe, so an unparseable body
                // (reqResult null) fails this test and takes the error branch. That keeps the !!
                // below from ever seeing null.
                if ("00000" == reqResult?.code) {
                    actTime.postValue(reqResult!!.data)
                } else {
                    generalError.postValue(DataResult.Error("1001", reqResult?.msg))
                }
            } else if (result is DataResult.Error) {
                generalError.postValue(result)
            }
        }
    }

    fun commitOrder(saId: String?, address: AddressEntity?, goodsId: String?, skuId: String?) {
        // Hands this view model to the loader, along with the ids and address, so commit() can
        // publish its outcome. Null saId and skuId become empty strings, but goodsId is passed as
        // given.
        viewModelScope.launch(DispatcherProvider.io(), block = { with(SecKillCommitLoader(goodsId, saId.orEmpty(), address, skuId.orEmpty(), this@SecKillVM)) { commit() } })
    }

    fun commitSecKill(count: Int, saId: String?, goodsId: String?) {
        viewModelScope.launch(DispatcherProvider.io(), block = { with(SecKillGoodsLoader(goodsId, count, this@SecKillVM, saId.orEmpty())) { load() } })
    }

    fun loadGoodsDetail(saId: String, goodsId: String) {
        viewModelScope.launch(DispatcherProvider.io()) {
            val result =
                ApiRequester.requestResult(SecKillGoodsDetailRequest(saId, goodsId)::send)
            if (result is DataResult.Success) {
                val reqResult = JsonParser.fromReqJson(result.result as String, SecKillGoodsDetailEntity::class.java)
                if ("00000" == reqResult?.code) {
                    goodsDetail.postValue(reqResult!!.data)
                } else {
                    generalError.postValue(DataResult.Error("1001", reqResult?.msg))
                }
            } else if (result is DataResult.Error) {
                generalError.postValue(result)
            }
        }
    }

    /**
     * SecKillGoodsJoinLoader receives the view model, so it can post to the LiveData fields shown
     * here.
     */
    fun loadGoodsJoinList(saId: String) {
        viewModelScope.launch(DispatcherProvider.io(), block = { with(SecKillGoodsJoinLoader(saId, this@SecKillVM)) { load() } })
    }

    /**
     * Unlike loadActTime and loadGoodsDetail, this sends failures to confirmError rather than
     * generalError. The body is parsed as an array, so data is a list.
     */
    fun loadSpecList(saId: String?) {
        viewModelScope.launch(DispatcherProvider.io()) {
            val result =
                ApiRequester.requestResult(GoodsSpecRequest(saId)::send)
            if (result is DataResult.Success) {
                val reqResult = JsonParser.fromReqJsonArray(result.result as String, SecKillSpecEntity::class.java)
                if ("00000" == reqResult?.code) {
                    specList.postValue(reqResult!!.data)
                } else {
                    confirmError.postValue(DataResult.Error("1001", reqResult?.msg))
                }
            } else if (result is DataResult.Error) {
                confirmError.postValue(result)
            }
        }
    }

    /**
     * The two requests run one after the other in the same coroutine, so the theme list waits for
     * the join list. Only the theme list's code is checked. A null or failed join list still
     * reaches fragmentData with joinData as parsed.
     */
    fun loadFragmentData() {
        viewModelScope.launch(DispatcherProvider.io()) {
            val joinListJson = requestJoinList()
            val themeListJson = requestThemeList()
            val entity = SecKillFragmentEntity()
            entity.joinData = JsonParser.fromReqJson(joinListJson, SecKillJoinListEntity::class.java)
            entity.themeListData =
                JsonParser.fromReqJsonArray(themeListJson, SecKillThemeListEntity::class.java)
            if ("00000" != entity.themeListData?.code) {
                // Uses a fixed error message here, not the server's msg.
                generalError.postValue(DataResult.Error("1001", "加载失败，请稍后重试"))
                // Leaves the coroutine, so observers of fragmentData get nothing when the theme
                // list fails.
                return@launch
            }
            fragmentData.postValue(entity)
        }
    }

    fun submitGoodsSpec(
        saId: String?,
        goodsId: String?,
        skuId: String?,
        specId: String?,
        specs: java.util.ArrayList<GoodsSelectSpecEntity>?
    ) {
        // Null ids become empty strings and a null specs list becomes a new empty list. The
        // submitter therefore always gets non-null arguments.
        viewModelScope.launch(
            DispatcherProvider.io(),
            block = { GoodsSpecMsgSubmitter(skuId.orEmpty(), specId.orEmpty(), specs ?: arrayListOf(), this@SecKillVM, saId.orEmpty(), goodsId.orEmpty()).run() }
        )
    }

    fun loadThemeDetail(topicId: String, index: Int) {
        // The index goes to the loader together with topicId.
        viewModelScope.launch(DispatcherProvider.io(), block = { ThemeDetailLoader(index, this@SecKillVM, topicId).load() })
    }

    fun loadNum(saId: String?) {
        viewModelScope.launch(DispatcherProvider.io()) {
            // Failures here go to confirmError, as they do in loadSpecList.
            val result = ApiRequester.requestResult(AccessTimesRequest(saId.orEmpty())::invoke)
            if (result is DataResult.Success) {
                val reqResult = JsonParser.fromReqJson(result.result as String, SecKillNumEntity::class.java)
                if ("00000" == reqResult?.code) {
                    numData.postValue(reqResult!!.data)
                } else {
                    confirmError.postValue(DataResult.Error("1001", reqResult?.msg))
                }
            } else if (result is DataResult.Error) {
                confirmError.postValue(result)
            }
        }
    }
}
