/*
 * Fetches wallet records and draw-money records from the server on an IO dispatcher and publishes
 * them through LiveData. Each loader builds request parameters, wraps the HTTP call in
 * ApiRequester.requestResult, parses the body with JsonParser and posts the data only when the
 * parsed code is "00000". A transport error is forwarded to generalError unchanged, while an
 * unparsable body or any other code becomes a "1001" error carrying the server message. The last
 * three loaders all write walletRecords, so whichever response arrives last replaces the list.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutine.DispatcherProvider
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.DrawMoneyRecordEntity
import com.dortalor.tuanpin.entity.WalletRecordEntity
import com.dortalor.tuanpin.entity.enums.MoneyChangeTypeEnum
import com.dortalor.tuanpin.utils.JsonParser
import kotlinx.coroutines.launch

class WalletVM:BaseVM(){
    /**
     * Each post replaces the whole list rather than appending, so an observer showing several
     * pages must merge them itself.
     */
    val walletRecords:MutableLiveData<List<WalletRecordEntity>> = MutableLiveData<List<WalletRecordEntity>>()
    val drawRecords:MutableLiveData<List<DrawMoneyRecordEntity>> = MutableLiveData<List<DrawMoneyRecordEntity>>()
    /**
     * Written with postValue, so it can be set from any thread, but the new value reaches
     * observers later on the main thread and is not readable immediately after setCurrentDate
     * returns.
     */
    val currentDate=MutableLiveData<String>()

    fun setCurrentDate(date:String){
        currentDate.postValue(date)
    }

    fun loadSearchRecords(searchDate:String,page:Int){
        viewModelScope.launch(DispatcherProvider.io()){
            // The page size is fixed at 15 here and in the other paged loaders.
            val params=mutableMapOf<String,Any>("searchDate" to searchDate,"page" to page,
                    "size" to 15)
            val result= ApiRequester.requestResult { HttpHelper.postJson(ApiUrls.drawingsPageUrl,params) }
            if(result is DataResult.Success){
                // Only this loader uses the paging parser, and its results go to drawRecords
                // rather than walletRecords.
                val rlt= JsonParser.fromReqPagingJsonArray(result.result as String,DrawMoneyRecordEntity::class.java)
                if(rlt!=null&&rlt.code=="00000"){
                    drawRecords.postValue(rlt.data)
                }else{
                    // If parsing failed, rlt is null and the error's message is null as well.
                    generalError.postValue(DataResult.Error("1001",rlt?.msg))
                }
            }else if(result is DataResult.Error){
                generalError.postValue(result)
            }
        }
    }

    fun loadSimpleRecords(){
        viewModelScope.launch(DispatcherProvider.io()){
            // This is a plain GET with no paging or filter parameters.
            val result= ApiRequester.requestResult { HttpHelper.getPath(ApiUrls.moneyRecordSimpleUrl) }
            if(result is DataResult.Success){
                val rlt= JsonParser.fromReqJsonArray(result.result as String,WalletRecordEntity::class.java)
                if(rlt!=null&&rlt.code=="00000"){
                    walletRecords.postValue(rlt.data)
                }else{
                    generalError.postValue(DataResult.Error("1001",rlt?.msg))
                }
            }else if(result is DataResult.Error){
                generalError.postValue(result)
            }
        }
    }

    fun loadRecords(recordType:Int,endDate:String,page:Int){
        viewModelScope.launch(DispatcherProvider.io()){
            val params=
                mutableMapOf<String,Any>("endDate" to endDate,"page" to page,"size" to 15)
            // 0 means no record type filter
            if(recordType!=0){
                // For example, recordType 0 sends only endDate, page and size; recordType 3 also
                // sends mRecordType=3.
                params["mRecordType"]=recordType
            }
            val result= ApiRequester.requestResult { HttpHelper.postJson(ApiUrls.moneyRecordAllUrl,params) }
            if(result is DataResult.Success){
                val rlt= JsonParser.fromReqJsonArray(result.result as String,WalletRecordEntity::class.java)
                if(rlt!=null&&rlt.code=="00000"){
                    walletRecords.postValue(rlt.data)
                }else{
                    generalError.postValue(DataResult.Error("1001",rlt?.msg))
                }
            }else if(result is DataResult.Error){
                generalError.postValue(result)
            }
        }
    }

    fun loadRecordsByChangeType(changeType:MoneyChangeTypeEnum?,endDate:String,page:Int){
        viewModelScope.launch(DispatcherProvider.io()){
            val params=
                mutableMapOf<String,Any>("endDate" to endDate,"page" to page,"size" to 15)
            if(changeType!=null){
                // The enum's constant name is sent as a string, and a null changeType leaves the
                // filter out entirely.
                params["moneyChangeType"]=changeType.name
            }
            val result= ApiRequester.requestResult { HttpHelper.postJson(ApiUrls.moneyRecordDetailUrl,params) }
            if(result is DataResult.Success){
                val rlt= JsonParser.fromReqJsonArray(result.result as String,WalletRecordEntity::class.java)
                if(rlt!=null&&rlt.code=="00000"){
                    walletRecords.postValue(rlt.data)
                }else{
                    generalError.postValue(DataResult.Error("1001",rlt?.msg))
                }
            }else if(result is DataResult.Error){
                generalError.postValue(result)
            }
        }
    }


}
