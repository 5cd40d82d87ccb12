/*
 * ScoreVM loads points data for screens: records, balance, goods detail, orders, tasks, and
 * confirm-style calls that return a bare result or a boolean. Each public fetch starts a coroutine
 * in viewModelScope on DispatcherProvider.io(), so the work is cancelled when the view model is
 * cleared. Direct calls go through ApiRequester.requestResult, which gives a DataResult. A Success
 * body is parsed by JsonParser and accepted only when its code is "00000"; the data then goes to
 * one MutableLiveData. Every other case goes to generalError or confirmError. Some flows instead
 * hand this view model to helper classes, which fill the same LiveData fields.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutine.DispatcherProvider
import app.data.ApiRequester
import com.dortalor.tuanpin.entity.ApiBooleanResult
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.ScoreCommitEntity
import com.dortalor.tuanpin.entity.ScoreGoodsDetailEntity
import com.dortalor.tuanpin.entity.ScoreGoodsListEntity
import com.dortalor.tuanpin.entity.ScoreNumEntity
import com.dortalor.tuanpin.entity.ScoreOrderDetailEntity
import com.dortalor.tuanpin.entity.ScoreOrderListEntity
import com.dortalor.tuanpin.entity.ScoreRecordEntity
import com.dortalor.tuanpin.entity.ScoreTaskDetailEntity
import com.dortalor.tuanpin.entity.ScoreTaskInfoEntity
import com.dortalor.tuanpin.entity.ScoreTaskPageEntity
import com.dortalor.tuanpin.entity.enums.ScoreOrderStatus
import com.dortalor.tuanpin.entity.enums.ScoreTaskStatus
import com.dortalor.tuanpin.utils.JsonParser
import kotlinx.coroutines.launch

/**
 * generalError and confirmError are used here but not declared in this class, so they come from
 * GoodsDetailVM. Most fields are internal and also exposed through getters at the end of the
 * class.
 */
class ScoreVM : GoodsDetailVM() {
    /**
     * 积分记录
     */
    private val scoreRecords = MutableLiveData<List<ScoreRecordEntity>>()

    /**
     * 积分商品
     */
    internal val scoreGoodsList2 = MutableLiveData<List<ScoreGoodsListEntity>>()

    /**
     * 积分商品详情
     */
    internal val scoreGoodsDetail = MutableLiveData<ScoreGoodsDetailEntity>()

    /**
     * 积分数目
     */
    internal val scoreNum = MutableLiveData<ScoreNumEntity>()

    /**
     * 订单列表
     */
    internal val scoreOrderList = MutableLiveData<List<ScoreOrderListEntity>>()

    /**
     * 订单详情
     */
    internal val scoreOrderDetail = MutableLiveData<ScoreOrderDetailEntity>()

    /**
     * Filled only by submitRequest, and it holds the whole parsed ApiResult rather than a data
     * field.
     */
    internal val submitResult = MutableLiveData<ApiResult>()

    /**
     * 积分任务详情
     */
    internal val scoreTaskDetail = MutableLiveData<ScoreTaskDetailEntity>()

    /**
     * 积分任务信息
     */
    internal val scoreTaskInfo = MutableLiveData<ScoreTaskInfoEntity>()

    /**
     * 积分任务页面列表
     */
    internal val scoreTaskPages = MutableLiveData<List<ScoreTaskPageEntity>>()

    internal val taskResult = MutableLiveData<ApiResult>()

    internal val actionResult = MutableLiveData<ApiResult>()

    /**
     * Filled only by fetchBooleanResult. Like submitResult, it holds the whole parsed object, so
     * observers read the boolean and the code from one value.
     */
    internal val booleanResult = MutableLiveData<ApiBooleanResult>()

    /**
     * The page number goes straight into ScoreRecordRequest and the reply is parsed as a paged
     * array. Each successful page replaces the list rather than appending to it, so a caller that
     * wants to accumulate pages must merge them itself.
     */
    fun fetchScoreRecords(page: Int) {
        viewModelScope.launch(DispatcherProvider.io()) {
            ApiRequester.requestResult(ScoreRecordRequest(page)).let { result ->
                when (result) {
                    is DataResult.Success -> {
                        // The paging parser gives a wrapper with code, msg and data. Because it is
                        // read with ?., a body that fails to parse ends up in the error branch
                        // with a null message.
                        JsonParser.fromReqPagingJsonArray(
                            result.result,
                            ScoreRecordEntity::class.java
                        ).also {
                            // The literal is on the left, so a null code simply compares false and
                            // routes to the "1001" error instead of throwing.
                            if ("00000" == it?.code) {
                                // postValue is required because this runs on an IO thread. If two
                                // calls finish before the main thread dispatches, observers may
                                // only see the later list.
                                scoreRecords.postValue(it.data)
                            } else {
                                generalError.postValue(DataResult.Error("1001", it?.msg))
                            }
                        }
                    }
                    is DataResult.Error -> {
                        // 网络数据加载失败不清空结果
                        generalError.postValue(result)
                    }
                }
            }
        }
    }

    /**
     * Takes no arguments and follows the same parse, check and post path as fetchScoreRecords. It
     * uses fromReqJson because the reply is a single object, not a paged array.
     */
    fun fetchScoreNum() {
        viewModelScope.launch(DispatcherProvider.io()) {
            ApiRequester.requestResult(ScoreNumRequest()).let { result ->
                when (result) {
                    is DataResult.Success -> {
                        JsonParser.fromReqJson(
                            result.result,
                            ScoreNumEntity::class.java
                        ).also {
                            if ("00000" == it?.code) {
                                scoreNum.postValue(it.data)
                            } else {
                                generalError.postValue(DataResult.Error("1001", it?.msg))
                            }
                        }
                    }
                    is DataResult.Error -> {
                        generalError.postValue(result)
                    }
                }
            }
        }
    }

    /**
     * goodsId stays nullable and is passed on unchecked. The request is handed over as a bound
     * invoke reference, while fetchScoreNum passes the request object itself.
     */
    fun fetchGoodsDetail(goodsId: String?) {
        viewModelScope.launch(DispatcherProvider.io()) {
            ApiRequester.requestResult(
                GoodsDetailRequest(goodsId)::invoke
            ).let { result ->
                when (result) {
                    is DataResult.Success -> {
                        JsonParser.fromReqJson(
                            result.result,
                            ScoreGoodsDetailEntity::class.java
                        ).also {
                            if ("00000" == it?.code) {
                                scoreGoodsDetail.postValue(it.data)
                            } else {
                                generalError.postValue(DataResult.Error("1001", it?.msg))
                            }
                        }
                    }
                    is DataResult.Error -> {
                        generalError.postValue(result)
                    }
                }
            }
        }
    }

    /**
     * The helper runs inside the IO coroutine and is given this view model, so its request runs
     * off the main thread. The same holds for the next five methods.
     */
    fun fetchOrderDetail(orderId: String) {
        viewModelScope.launch(DispatcherProvider.io()) {
            OrderDetailFetcher(orderId, this@ScoreVM).fetch()
        }
    }

    fun fetchGoodsDetailById(id: Int) {
        viewModelScope.launch(DispatcherProvider.io()) {
            // The helper is invoked with the coroutine's own scope, so any child work it launches
            // is cancelled together with this coroutine.
            LoadGoodsList(id, this@ScoreVM)(this)
        }
    }

    /**
     * All three arguments are nullable strings that are passed through unchanged, so any format
     * checks belong to CommitGoods or the server.
     */
    fun commitScore(goodsIds: String?, goodsNum: String?, goodsPrice: String?) {
        viewModelScope.launch(DispatcherProvider.io()) {
            CommitGoods(goodsIds, goodsNum, goodsPrice, this@ScoreVM)(this)
        }
    }

    /**
     * Unlike the helper-based calls, this hands straight off to submitScore in the same coroutine
     * without passing the view model.
     */
    fun submitOrder(userId: String?, amount: String?, goods: String?) {
        viewModelScope.launch(DispatcherProvider.io()) {
            submitScore(userId, amount, goods)
        }
    }

    /**
     * The status enum selects which orders OrderListFetcher asks for. Paging works like
     * fetchScoreRecords: page is passed through as given.
     */
    fun fetchOrdersByStatus(page: Int, orderStatus: ScoreOrderStatus) {
        viewModelScope.launch(DispatcherProvider.io()) {
            OrderListFetcher(page, orderStatus, this@ScoreVM).fetch()
        }
    }

    fun fetchTaskPages(pointTaskStatusEnum: ScoreTaskStatus) {
        viewModelScope.launch(DispatcherProvider.io()) {
            loadTaskPage(pointTaskStatusEnum)
        }
    }

    /**
     * The request is a reference to taskInfoRequest, so it is only built when requestResult
     * invokes it inside this IO coroutine.
     */
    fun fetchTaskInfo() {
        viewModelScope.launch(DispatcherProvider.io()) {
            ApiRequester.requestResult(::taskInfoRequest).let { result ->
                when (result) {
                    is DataResult.Success -> {
                        JsonParser.fromReqJson(
                            result.result,
                            ScoreTaskInfoEntity::class.java
                        ).also {
                            if ("00000" == it?.code) {
                                scoreTaskInfo.postValue(it.data)
                            } else {
                                generalError.postValue(DataResult.Error("1001", it?.msg))
                            }
                        }
                    }
                    is DataResult.Error -> {
                        generalError.postValue(result)
                    }
                }
            }
        }
    }

    /**
     * The lambda captures utId, so the request is built lazily with that id, just like the
     * reference in fetchTaskInfo.
     */
    fun fetchTaskDetail(utId: String) {
        viewModelScope.launch(DispatcherProvider.io()) {
            ApiRequester.requestResult { taskDetailRequest(utId) }.let { result ->
                when (result) {
                    is DataResult.Success -> {
                        JsonParser.fromReqJson(
                            result.result,
                            ScoreTaskDetailEntity::class.java
                        ).also {
                            if ("00000" == it?.code) {
                                scoreTaskDetail.postValue(it.data)
                            } else {
                                generalError.postValue(DataResult.Error("1001", it?.msg))
                            }
                        }
                    }
                    is DataResult.Error -> {
                        generalError.postValue(result)
                    }
                }
            }
        }
    }

    /**
     * The whole body is parsed with fromJson as an ApiResult, not as a wrapper around data. Both
     * failure paths post to confirmError instead of generalError, which lets a screen show confirm
     * failures apart from load failures.
     */
    fun submitRequest(taskId: String?) {
        viewModelScope.launch(DispatcherProvider.io()) {
            ApiRequester.requestResult(ScoreOrderCancelRequest(taskId)::invoke).let { result ->
                when (result) {
                    is DataResult.Success -> {
                        // A null parse result makes it?.code null, so it falls through to the
                        // "1001" error posted on confirmError.
                        JsonParser.fromJson(
                            result.result,
                            ApiResult::class.java
                        ).also {
                            if ("00000" == it?.code) {
                                submitResult.postValue(it)
                            } else {
                                confirmError.postValue(DataResult.Error("1001", it?.msg))
                            }
                        }
                    }
                    is DataResult.Error -> {
                        confirmError.postValue(result)
                    }
                }
            }
        }
    }

    /**
     * This mirrors submitRequest, but it parses ApiBooleanResult and posts the whole object to
     * booleanResult on code "00000".
     */
    fun fetchBooleanResult(taskId: String?) {
        viewModelScope.launch(DispatcherProvider.io()) {
            ApiRequester.requestResult(CheckCanScoreRequest(taskId)::invoke).let { result ->
                when (result) {
                    is DataResult.Success -> {
                        JsonParser.fromJson(
                            result.result,
                            ApiBooleanResult::class.java
                        ).also {
                            if ("00000" == it?.code) {
                                booleanResult.postValue(it)
                            } else {
                                confirmError.postValue(DataResult.Error("1001", it?.msg))
                            }
                        }
                    }
                    is DataResult.Error -> {
                        confirmError.postValue(result)
                    }
                }
            }
        }
    }

    /**
     * No fetch in this class posts to it. Being internal, it can be written by code in the same
     * module that holds this view model.
     */
    internal val commitEntity = MutableLiveData<ScoreCommitEntity>()

    /**
     * Each getter returns the mutable LiveData itself, not a read-only LiveData view, so callers
     * can post to it as well.
     */
    fun getCommitEntity(): MutableLiveData<ScoreCommitEntity> = commitEntity

    fun getBooleanResult(): MutableLiveData<ApiBooleanResult> = booleanResult

    fun getScoreRecords(): MutableLiveData<List<ScoreRecordEntity>> = scoreRecords

    fun getScoreNum(): MutableLiveData<ScoreNumEntity> = scoreNum

    fun getScoreGoodsList2(): MutableLiveData<List<ScoreGoodsListEntity>> = scoreGoodsList2

    fun getScoreOrderList(): MutableLiveData<List<ScoreOrderListEntity>> = scoreOrderList

    fun getScoreOrderDetail(): MutableLiveData<ScoreOrderDetailEntity> = scoreOrderDetail

    fun getSubmitResult(): MutableLiveData<ApiResult> = submitResult

    fun getScoreTaskDetail(): MutableLiveData<ScoreTaskDetailEntity> = scoreTaskDetail

    fun getScoreTaskInfo(): MutableLiveData<ScoreTaskInfoEntity> = scoreTaskInfo

    fun getScoreTaskPages(): MutableLiveData<List<ScoreTaskPageEntity>> = scoreTaskPages

    fun getTaskResult(): MutableLiveData<ApiResult> = taskResult

    fun getActionResult(): MutableLiveData<ApiResult> = actionResult

    fun getScoreGoodsDetail(): MutableLiveData<ScoreGoodsDetailEntity> = scoreGoodsDetail
}
