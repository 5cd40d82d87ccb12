package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import app.session.UserSession
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.LoginEvent
import com.dortalor.tuanpin.entity.ReqResult
import com.dortalor.tuanpin.entity.UserEntity
import com.dortalor.tuanpin.utils.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class PersonalVM:BaseVM() { //个人信息页面的ViewModel
    /**
     * Holds the whole parsed response wrapper, code and msg included; it is posted only when the
     * update succeeds, never on failure.
     */
    val userResult= MutableLiveData<ReqResult<UserEntity>>()
    //更新个人信息
    fun updateInfo(userName:String?,userIcon:String?,userIconSuffix:String?,userSex:String?,userBir:String?){
        // The request runs on the IO dispatcher, so every result below goes out through postValue,
        // since setValue would throw off the main thread.
        viewModelScope.launch(Dispatchers.IO){
            // A linked map keeps the fields in insertion order; null or blank arguments are left
            // out, so only the supplied fields are sent.
            val queryParams=linkedMapOf<String,String>()
            if (!userName.isNullOrBlank()){queryParams["userName"]=userName}
            if (!userIcon.isNullOrBlank()){queryParams["userIcon"]=userIcon}
            if (!userIconSuffix.isNullOrBlank()){queryParams["userIconSuffix"]=userIconSuffix}
            if (!userSex.isNullOrBlank()){queryParams["userSex"]=userSex}
            if (!userBir.isNullOrBlank()){queryParams["userBir"]=userBir}
            // If every argument is null or blank, nothing is requested and no result or error is
            // posted.
            if (queryParams.isEmpty()){return@launch}
            val result=ApiRequester.requestResult {
                HttpHelper.putJson(ApiUrls.updateInfoUrl, queryParams)
            }
            when(result){
                is DataResult.Success->{
                    val user= JsonParser.fromReqJson(result.result,UserEntity::class.java)
                    // Only this exact code counts as success; a different code, or a body that
                    // fails to parse, falls to the error branch.
                    if ("00000"==user?.code) {
                        userResult.postValue(user)
                        // The session's user is replaced with the returned data, then a LoginEvent
                        // goes to all EventBus subscribers.
                        UserSession.user = user.data
                        EventBus.getDefault().post(LoginEvent(true))
                    }else{
                        // A server-side rejection becomes a local error with code 1001 and the
                        // server's message, which is null if parsing failed.
                        generalError.postValue(DataResult.Error("1001", user?.msg))
                    }
                }
                is DataResult.Error->{
                    // A transport-level error is passed on to the shared error LiveData unchanged.
                    generalError.postValue(result)
                }
                else->{}
            }
        }
    }
}
