/*
 * Loads the sign-in history and submits a sign-in, each as a coroutine on the IO dispatcher in
 * viewModelScope. Each call goes through ApiRequester.requestResult, parses a Success body and
 * checks its code. "00000" posts the data to a LiveData; any other code, a null parse or a
 * transport Error becomes a DataResult.Error. History failures go to generalError and sign-in
 * failures to confirmError, so a screen can observe them apart.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.coroutine.DispatcherProvider
import app.coroutine.launchScope
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.SignInHistoryEntity
import com.dortalor.tuanpin.utils.JsonParser

class SignInVM : BaseVM(){
    internal val message: MutableLiveData<String> = MutableLiveData()
    internal val history:MutableLiveData<SignInHistoryEntity> = MutableLiveData()

    fun getHistory(): MutableLiveData<SignInHistoryEntity> {
        return history
    }

    fun getMessage(): MutableLiveData<String> {
        return message
    }

    fun loadSignInHistory(){
        // Results are sent with postValue because this block runs on the IO dispatcher, off the
        // main thread.
        launchScope(viewModelScope, DispatcherProvider.io()){
            when(val result = ApiRequester.requestResult {
                HttpHelper.getPath(ApiUrls.signInHistoryUrl)
            }){
                is DataResult.Success ->
                {
                    val entity = JsonParser.fromReqJson(result.result,SignInHistoryEntity::class.java)
                    // A null entity gives a null code and falls to the else branch, which reports
                    // a null message.
                    when (entity?.code) {
                        "00000" -> {
                                getHistory().postValue(entity?.data)
                        }
                        else -> {
                            // Server-side failures are wrapped with the fixed code "1001" and the
                            // server's msg, matching the shape of transport errors.
                            generalError.postValue(DataResult.Error("1001", entity?.msg))
                        }
                    }
                }
                is DataResult.Error -> {
                    generalError.postValue(result)
                }
            }
        }
    }

    fun submitSignIn(){
        launchScope(viewModelScope, DispatcherProvider.io()){
            when(val result = ApiRequester.requestResult {
                // Passes null in place of a body map.
                HttpHelper.postJson(ApiUrls.signInClickUrl, null)
            }){
                is DataResult.Success ->
                {
                    // The response data is parsed as a plain String and posted to message on
                    // success.
                    val entity = JsonParser.fromReqJson(result.result,String::class.java)
                    when (entity?.code) {
                        "00000" -> {
                            getMessage().postValue(entity?.data)
                        }
                        else -> {
                            // Unlike loadSignInHistory, both failure paths here report to
                            // confirmError.
                            confirmError.postValue(DataResult.Error("1001", entity?.msg))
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
