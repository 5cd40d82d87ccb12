/*
 * Fetches the data behind the group-buying screens and publishes each response through its own
 * LiveData field, extending GoodsDetailVM, which supplies the confirmError and generalError
 * channels. Every public method starts a coroutine in viewModelScope on the IO dispatcher, so
 * unfinished work is cancelled when the view model is cleared. Most methods run one request
 * through ApiRequester.requestResult, parse the JSON body with JsonParser, and post the payload
 * only when the response code is "00000". Any other code, and any DataResult.Error, is posted to
 * one of the error channels instead. Order submission and the two order loaders hand the whole job
 * to helpers that are given this view model.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutine.DispatcherProvider
import app.data.ApiRequester
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.HeyGroupActivityEntity
import com.dortalor.tuanpin.entity.HeyGroupCommitEntity
import com.dortalor.tuanpin.entity.HeyGroupEntity
import com.dortalor.tuanpin.entity.HeyGroupGoodsEntity
import com.dortalor.tuanpin.entity.HeyGroupHistoryEntity
import com.dortalor.tuanpin.entity.HeyGroupJoinEntity
import com.dortalor.tuanpin.entity.HeyGroupLuckUserEntity
import com.dortalor.tuanpin.entity.HeyGroupOrderDetailEntity
import com.dortalor.tuanpin.entity.HeyGroupOrderListEntity
import com.dortalor.tuanpin.entity.HeyGroupPermissionEntity
import com.dortalor.tuanpin.entity.ReqResult
import com.dortalor.tuanpin.entity.enums.HeyGroupOrderStatus
import com.dortalor.tuanpin.utils.JsonParser
import kotlinx.coroutines.launch

class HeyGroupVM : GoodsDetailVM() {

    /**
     * Filled only by requestMessage. It is separate from messageData, which requestText fills.
     */
    val textData = MutableLiveData<String>()

    // 嗨团列表
    val groupList = MutableLiveData<List<HeyGroupEntity>>()

    /**
     * Like every field here, it is written with postValue from IO threads. If several posts arrive
     * before the main thread runs, observers see only the last one.
     */
    val activityData = MutableLiveData<HeyGroupActivityEntity>()

    val goodsData = MutableLiveData<HeyGroupGoodsEntity>()

    val permissionData = MutableLiveData<HeyGroupPermissionEntity>()

    val joinData = MutableLiveData<HeyGroupJoinEntity>()

    val historyList = MutableLiveData<List<HeyGroupHistoryEntity>>()

    val luckUserList = MutableLiveData<List<HeyGroupLuckUserEntity>>()

    val commitData = MutableLiveData<HeyGroupCommitEntity>()

    val orderList = MutableLiveData<List<HeyGroupOrderListEntity>>()

    val orderDetailData = MutableLiveData<HeyGroupOrderDetailEntity>()

    /**
     * Filled by requestText with the string payload of currentJoinRequest.
     */
    val messageData = MutableLiveData<String>()

    /**
     * Holds the whole ApiResult from requestApiResult, not an unwrapped payload.
     */
    val apiResultData = MutableLiveData<ApiResult>()

    /**
     * Sends cancelOrderRequest for the given id and parses the body straight into ApiResult rather
     * than ReqResult. On code "00000" the whole object is posted. Failures go to confirmError, not
     * generalError, so observers of this flow must watch that field.
     */
    fun requestApiResult(heyId: String?) {
        viewModelScope.launch(DispatcherProvider.io()) {
            val result = ApiRequester.requestResult { cancelOrderRequest(heyId) }
            if (result is DataResult.Success<*>) {
                // The success payload is treated as the raw JSON string. If the parser yields
                // null, data?.code is null, the check below fails, and an error with a null
                // message is posted.
                val data = JsonParser.fromJson(result.result as String?, ApiResult::class.java)
                // For example, a body with code "A0400" is reported as Error("1001", msg). The
                // server's own code is replaced by "1001", and only its message is kept.
                if ("00000" == data?.code) {
                    apiResultData.postValue(data)
                } else {
                    confirmError.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                confirmError.postValue(result)
            }
        }
    }

    /**
     * Sends currentJoinRequest and posts the string payload to messageData. Like requestApiResult,
     * it reports errors on confirmError.
     */
    fun requestText(heyId: String?) {
        viewModelScope.launch(DispatcherProvider.io()) {
            val result = ApiRequester.requestResult { currentJoinRequest(heyId) }
            if (result is DataResult.Success<*>) {
                val data: ReqResult<String>? = JsonParser.fromReqJson(result.result as String?, String::class.java)
                if ("00000" == data?.code) {
                    // data is known to be non-null here because the code comparison succeeded, so
                    // data.data needs no safe call.
                    messageData.postValue(data.data)
                } else {
                    confirmError.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                confirmError.postValue(result)
            }
        }
    }

    /**
     * Delegates to commitCoroutine, passing this view model along with the ids. orEmpty turns a
     * null remark into an empty string, so the helper always gets a non-null value.
     */
    fun commitOrder(heyId: String,addressId:String,remark:String?) {
        viewModelScope.launch (DispatcherProvider.io(),
            block = { commitCoroutine(this@HeyGroupVM, heyId, addressId, remark.orEmpty()) })
    }

    /**
     * Posts to activityData. From here on, every method that handles its own response reports
     * failures on generalError.
     */
    fun requestActivity(heyId: String) {
        viewModelScope.launch(DispatcherProvider.io()) {
            val result = ApiRequester.requestResult { activityRequest(heyId) }
            if (result is DataResult.Success<*>) {
                val data: ReqResult<HeyGroupActivityEntity>? = JsonParser.fromReqJson(result.result as String?, HeyGroupActivityEntity::class.java)
                if ("00000" == data?.code) {
                    activityData.postValue(data.data)
                } else {
                    generalError.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                generalError.postValue(result)
            }
        }
    }

    fun requestHistory(heyId: String) {
        viewModelScope.launch(DispatcherProvider.io()) {
            val result = ApiRequester.requestResult { historyRequest(heyId) }
            if (result is DataResult.Success<*>) {
                // List endpoints use fromReqJsonArray, so data.data is a list of entities rather
                // than a single object.
                val data = JsonParser.fromReqJsonArray(result.result as String?, HeyGroupHistoryEntity::class.java)
                if ("00000" == data?.code) {
                    historyList.postValue(data.data)
                } else {
                    generalError.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                generalError.postValue(result)
            }
        }
    }

    fun requestGoods(heyId: String) {
        viewModelScope.launch(DispatcherProvider.io()) {
            val result = ApiRequester.requestResult { groupGoodsRequest(heyId) }
            if (result is DataResult.Success<*>) {
                val data = JsonParser.fromReqJson(result.result as String?, HeyGroupGoodsEntity::class.java)
                if ("00000" == data?.code) {
                    goodsData.postValue(data.data)
                } else {
                    generalError.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                generalError.postValue(result)
            }
        }
    }

    fun requestGroupList() {
        viewModelScope.launch(DispatcherProvider.io()) {
            val result = ApiRequester.requestResult { groupListRequest() }
            if (result is DataResult.Success<*>) {
                // Each call replaces the whole list in groupList. Nothing is appended to earlier
                // results.
                val data = JsonParser.fromReqJsonArray(result.result as String?, HeyGroupEntity::class.java)
                if ("00000" == data?.code) {
                    groupList.postValue(data.data)
                } else {
                    generalError.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                generalError.postValue(result)
            }
        }
    }



    fun requestMessage() {
        viewModelScope.launch(DispatcherProvider.io()) {
            // PropagandistRequest() builds the request, and the second pair of parentheses calls
            // the instance's invoke operator. The lambda's value is what requestResult executes.
            val result = ApiRequester.requestResult { PropagandistRequest()() }
            if (result is DataResult.Success<*>) {
                val data: ReqResult<String>? = JsonParser.fromReqJson(result.result as String?, String::class.java)
                if ("00000" == data?.code) {
                    textData.postValue(data.data)
                } else {
                    generalError.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                generalError.postValue(result)
            }
        }
    }



    fun requestLuckUsers(heyId: String) {
        viewModelScope.launch(DispatcherProvider.io()) {
            // Uses the same invoke style as requestMessage. The list payload goes to luckUserList.
            val result = ApiRequester.requestResult { LuckUsersRequest(heyId)() }
            if (result is DataResult.Success<*>) {
                val data = JsonParser.fromReqJsonArray(result.result as String?, HeyGroupLuckUserEntity::class.java)
                if ("00000" == data?.code) {
                    luckUserList.postValue(data.data)
                } else {
                    generalError.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                generalError.postValue(result)
            }
        }
    }

    fun requestOrderDetail(orderId: String) {
      // with() makes the new OrderDetailLoader the receiver, so load() runs on it inside this
      // coroutine. The loader is given this view model, and no response handling happens here.
      viewModelScope.launch (DispatcherProvider.io(),
          block = { with(OrderDetailLoader(orderId, this@HeyGroupVM)) { load() } })
    }

    /**
     * Follows the same pattern for order lists: limit and orderStatus go to an OrderListLoader,
     * which also receives this view model. Each call launches an independent coroutine, so two
     * quick calls can finish in either order.
     */
    fun loadOrders(limit: Int, orderStatus: HeyGroupOrderStatus) {
        viewModelScope.launch(DispatcherProvider.io(),
            block = { with(OrderListLoader(limit, orderStatus, this@HeyGroupVM)) { load() } })
    }

    fun requestJoin(heyId: String) {
        viewModelScope.launch(DispatcherProvider.io()) {
            // Calls fetch() on the request object instead of invoking it. Otherwise the flow
            // matches the other single-object requests, and the payload goes to joinData.
            val result = ApiRequester.requestResult { JoinHeyGroupRequest(heyId).fetch() }
            if (result is DataResult.Success<*>) {
                val data = JsonParser.fromReqJson(result.result as String?, HeyGroupJoinEntity::class.java)
                if ("00000" == data?.code) {
                    joinData.postValue(data.data)
                } else {
                    generalError.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                generalError.postValue(result)
            }
        }
    }

    /**
     * Posts the permission entity to permissionData on code "00000". As with the other
     * generalError paths, a parse failure and a server error code both surface as Error("1001",
     * msg).
     */
    fun requestPermission(heyId: String) {
        viewModelScope.launch(DispatcherProvider.io()) {
            val result = ApiRequester.requestResult { PermissionRequest(heyId)() }
            if (result is DataResult.Success<*>) {
                val data = JsonParser.fromReqJson(result.result as String?, HeyGroupPermissionEntity::class.java)
                if ("00000" == data?.code) {
                    permissionData.postValue(data.data)
                } else {
                    generalError.postValue(DataResult.Error("1001", data?.msg))
                }
            } else if (result is DataResult.Error) {
                generalError.postValue(result)
            }
        }
    }

}
