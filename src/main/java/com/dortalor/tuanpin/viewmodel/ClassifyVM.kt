/*
 * Fetches the category list from the class endpoint on the IO dispatcher and exposes it as a list
 * of ClassifyModel through one LiveData.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.ClassifyModel
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.utils.JsonParser

class ClassifyVM : ViewModel() {
    private val classifyData = MutableLiveData<List<ClassifyModel>>()

    /**
     * Java callers see this method as getClassifyData1. Each call starts a new fetch but returns
     * the same LiveData, so repeated callers share the latest posted list.
     */
    @JvmName("getClassifyData1")
    fun loadClassifyData(): MutableLiveData<List<ClassifyModel>> {
        viewModelScope.launch(Dispatchers.IO) {
            val data = ApiRequester.requestResult { HttpHelper.getPath(ApiUrls.classUrl) }
            if (data is DataResult.Success<*>) {
                val results = JsonParser.fromJsonArray(data.result as String?, ClassifyModel::class.java)
                classifyData.postValue(results)
            } else if (data is DataResult.Error) {
            }
        }
        return classifyData

    }

}
