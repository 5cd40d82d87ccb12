/*
 * Loads distribution-related data and submits an upgrade application through a view model that
 * observers read from LiveData fields. Every public method launches a coroutine on the IO
 * dispatcher in viewModelScope, wraps one HttpHelper call in ApiRequester.requestResult and
 * branches on the DataResult it returns. On success the body is parsed with JsonParser, and the
 * payload is posted only when the parsed code equals "00000". Any other code, including a null
 * parse result, is turned into an error carrying "1001" and the server message, while a
 * transport-level DataResult.Error is posted unchanged. No method depends on another having run
 * first; each one writes only its own field or an error field.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.ApiRequester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.ApiBooleanResult
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.CommissionListEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.EarningsInfoEntity
import com.dortalor.tuanpin.entity.SpreadOrderListEntity
import com.dortalor.tuanpin.entity.SpreadOrderStatEntity
import com.dortalor.tuanpin.entity.SubordinateStatEntity
import com.dortalor.tuanpin.entity.SubordinateUserEntity
import com.dortalor.tuanpin.utils.JsonParser

/**
 * Error fields confirmError and generalError are inherited from BaseVM. Methods here only post to
 * them.
 */
class DispenseVM : BaseVM() {

    /**
     * Posted only by loadEarningsInfo. The value is the parsed data of a "00000" response and may
     * itself be null.
     */
    val earningsInfo = MutableLiveData<EarningsInfoEntity?>()

    val subordinateStat = MutableLiveData<SubordinateStatEntity?>()

    /**
     * Posted only by searchSubordinates. Each page replaces the previous list rather than
     * appending to it, so an observer that shows several pages must merge them itself.
     */
    val subordinateUsers = MutableLiveData<List<SubordinateUserEntity>?>()

    val spreadOrderStats = MutableLiveData<List<SpreadOrderStatEntity>?>()

    /**
     * Same paging rule as subordinateUsers: loadSpreadOrderList posts one page at a time.
     */
    val spreadOrderList = MutableLiveData<List<SpreadOrderListEntity>?>()

    val commissionList = MutableLiveData<List<CommissionListEntity>?>()

    /**
     * Posted only by checkMeet.
     */
    val meetChecked = MutableLiveData<Boolean?>()

    /**
     * Posted only by applyRise.
     */
    val apiResult = MutableLiveData<ApiResult?>()

    /**
     * Written only by searchSubordinates for a non-"00000" response. Every other method reports
     * that case through generalError or confirmError instead.
     */
    val errorMessage = MutableLiveData<String?>()


    /**
     * Unlike the other loaders, both failure paths here go to confirmError rather than
     * generalError.
     */
    fun checkMeet() {
        // postValue is used because this runs off the main thread. LiveData delivers only the
        // latest posted value, so two quick calls may reach observers once.
        viewModelScope.launch(Dispatchers.IO) {
            ApiRequester.requestResult {
                HttpHelper.getPath(ApiUrls.upgradeCheckUrl)
            }.run {
                when (this) {
                    is DataResult.Success -> {
                        JsonParser.fromJson(result, ApiBooleanResult::class.java)
                            .apply {
                                // If parsing returns null, this?.code is null and falls to the
                                // error branch, posting DataResult.Error("1001", null).
                                if (this?.code == "00000") {
                                    meetChecked.postValue(data)
                                } else {
                                    confirmError.postValue(DataResult.Error("1001", this?.msg))
                                }
                            }
                    }
                    is DataResult.Error -> {
                        confirmError.postValue(this)
                    }
                }
            }
        }
    }

    /**
     * All eight values are sent as they are, with no blank checks. Empty strings are included in
     * the request body.
     */
    fun applyRise(
        realName: String,
        contactPhone: String,
        contactAddress: String,
        userProfession: String,
        agentIdentity: String,
        certificateCode: String,
        certificate: String,
        certificateSuffix: String
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The fields are collected into a map of string keys to string values, which becomes
            // the JSON body of the POST below.
            mutableMapOf<String, String>(
                "realName" to realName,
                "contactPhone" to contactPhone,
                "contactAddress" to contactAddress,
                "userProfession" to userProfession,
                "agentIdentity" to agentIdentity,
                "certificateCode" to certificateCode,
                "certificate" to certificate,
                "certificateSuffix" to certificateSuffix
            ).run {
                ApiRequester.requestResult {
                    HttpHelper.postEscapedJson(
                        ApiUrls.upgradeApplyUrl,
                        this
                    )
                }.run {
                    when (this) {
                        is DataResult.Success -> {
                            JsonParser.fromJson(result, ApiResult::class.java)
                                .apply {
                                    // Only a "00000" response reaches apiResult. The whole parsed
                                    // ApiResult is posted, not a data field.
                                    if (this?.code == "00000") {
                                        apiResult.postValue(this)
                                    } else {
                                        generalError.postValue(DataResult.Error("1001", this?.msg))
                                    }
                                }
                        }
                        is DataResult.Error -> {
                            generalError.postValue(this)
                        }
                    }
                }
            }
        }
    }

    /**
     *获取佣金记录列表
     */
    fun loadCommissionList(page: Int) {
        // The page size is fixed at 15 and is not taken as an argument.
        viewModelScope.launch(Dispatchers.IO) {
            mutableMapOf("page" to "$page", "size" to "15").run {
                ApiRequester.requestResult {
                    HttpHelper.getQuery(ApiUrls.commissionUrl, this)
                }.run {
                    when (this) {
                        is DataResult.Success -> {
                            // This uses the paging array parser, so data is the list of entries
                            // for the requested page.
                            JsonParser.fromReqPagingJsonArray(
                                result,
                                CommissionListEntity::class.java
                            ).apply {
                                // For example, loadCommissionList(3) requests page=3&size=15. On
                                // "00000" the 15 or fewer entries of that page replace
                                // commissionList.
                                if (this?.code == "00000") {
                                    commissionList.postValue(data)
                                } else {
                                    generalError.postValue(DataResult.Error("1001", this?.msg))
                                }
                            }
                        }
                        is DataResult.Error -> {
                            generalError.postValue(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取收益信息
     */
    fun loadEarningsInfo(queryYesterday: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            ApiRequester.requestResult {
                // The flag is appended to the URL by string concatenation. For example, true gives
                // the path followed by "?queryYesterday=true", rather than passing it as a query
                // map.
                HttpHelper.getPath(ApiUrls.fansEarningsUrl + "?queryYesterday=" + queryYesterday)
            }.run {
                when (this) {
                    is DataResult.Success -> {
                        JsonParser.fromReqJson(result, EarningsInfoEntity::class.java)
                            .apply {
                                if (this?.code == "00000") {
                                    earningsInfo.postValue(data)
                                } else {
                                    generalError.postValue(DataResult.Error("1001", this?.msg))
                                }
                            }
                    }
                    is DataResult.Error -> {
                        generalError.postValue(this)
                    }
                }
            }
        }
    }

    /**
     * 获取分销订单统计
     */
    fun loadSpreadOrderStats() {
        viewModelScope.launch(Dispatchers.IO) {
            ApiRequester.requestResult {
                HttpHelper.getPath(ApiUrls.orderSpreadStatUrl)
            }.run {
                when (this) {
                    is DataResult.Success -> {
                        // The response is parsed as a plain JSON array, not a paged one, because
                        // this endpoint takes no page parameters.
                        JsonParser.fromReqJsonArray(result, SpreadOrderStatEntity::class.java)
                            .apply {
                                if (this?.code == "00000") {
                                    spreadOrderStats.postValue(data)
                                } else {
                                    generalError.postValue(DataResult.Error("1001", this?.msg))
                                }
                            }
                    }
                    is DataResult.Error -> {
                        generalError.postValue(this)
                    }
                }
            }
        }
    }

    /**
     * 获取分销订单列表
     */
    fun loadSpreadOrderList(page: Int, orderCode: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // The map is built with apply so that orderCode can be added conditionally before the
            // map is passed on.
            mutableMapOf<String, String>("page" to "$page", "size" to "15").apply {
                // A null, empty or whitespace-only orderCode is left out entirely. For example,
                // page 2 with " " sends only page=2 and size=15.
                if (!orderCode.isNullOrBlank()) {
                    put("orderCode", orderCode)
                }
            }.run {
                ApiRequester.requestResult {
                    HttpHelper.getQuery(ApiUrls.mineSpreadOrderUrl, this)
                }.run {
                    when (this) {
                        is DataResult.Success -> {
                            JsonParser.fromReqPagingJsonArray(
                                result,
                                SpreadOrderListEntity::class.java
                            ).apply {
                                if (this?.code == "00000") {
                                    spreadOrderList.postValue(data)
                                } else {
                                    generalError.postValue(DataResult.Error("1001", this?.msg))
                                }
                            }
                        }
                        is DataResult.Error -> {
                            generalError.postValue(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same pattern as loadEarningsInfo, but with no parameters, against the sale
     * statistics URL.
     */
    fun loadSubordinateStat() {
        viewModelScope.launch(Dispatchers.IO) {
            ApiRequester.requestResult {
                HttpHelper.getPath(ApiUrls.saleStatUrl)
            }.run {
                when (this) {
                    is DataResult.Success -> {
                        JsonParser.fromReqJson(result, SubordinateStatEntity::class.java)
                            .apply {
                                if (this?.code == "00000") {
                                    subordinateStat.postValue(data)
                                } else {
                                    generalError.postValue(DataResult.Error("1001", this?.msg))
                                }
                            }
                    }
                    is DataResult.Error -> {
                        generalError.postValue(this)
                    }
                }
            }
        }
    }

    /**
     * 查找我的下属情况
     * @param page 页码
     * @param directUserName 用户名 可选
     * @param directUserRole 用户层级
     * @param sortType 排序类型
     */
    fun searchSubordinates(
        page: Int,
        directUserName: String?,
        directUserRole: String,
        sortType: String
    ) {
        // Here directUserRole and sortType are always sent, even when blank; only directUserName
        // is optional.
        viewModelScope.launch(Dispatchers.IO) {
            mutableMapOf(
                "page" to "$page",
                "size" to "15",
                "directUserRole" to directUserRole,
                "sortType" to sortType
            ).apply {
                // The same blank rule as orderCode applies: the name filter is sent only when it
                // has visible characters.
                if (!directUserName.isNullOrBlank()) {
                    put("directUserName", directUserName)
                }
            }.run {
                ApiRequester.requestResult {
                    HttpHelper.getQuery(ApiUrls.fansPageUrl, this)
                }.run {
                    when (this) {
                        is DataResult.Success -> {
                            JsonParser.fromReqPagingJsonArray(
                                result,
                                SubordinateUserEntity::class.java
                            ).apply {
                                if (this?.code == "00000") {
                                    subordinateUsers.postValue(data)
                                } else {
                                    // A non-"00000" code posts just the message string, possibly
                                    // null, to errorMessage instead of building a
                                    // DataResult.Error.
                                    errorMessage.postValue(this?.msg)
                                }
                            }
                        }
                        is DataResult.Error -> {
                            // A transport failure still goes to generalError. Observers of this
                            // search therefore need to watch both errorMessage and generalError.
                            generalError.postValue(this)
                        }
                    }
                }
            }
        }
    }

}
