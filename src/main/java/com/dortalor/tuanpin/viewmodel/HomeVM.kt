/*
 * Builds the home screen's four sections and hands them to observers through LiveData.
 * loadHomeData runs four requests one after another on the IO dispatcher and parses each response
 * into its own HomeEntity. It posts a single list to homeEntities only if all four responses carry
 * the code "00000". Otherwise it posts one error to generalError and leaves the home list
 * unchanged.
 */
package com.dortalor.tuanpin.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.session.ApiUrls
import com.dortalor.tuanpin.entity.AdvertEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.HomeButtonEntity
import com.dortalor.tuanpin.entity.HomeEntity
import com.dortalor.tuanpin.entity.HomeSecKillListEntity
import com.dortalor.tuanpin.utils.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.network.HttpHelper
import app.data.ApiRequester

class HomeVM : BaseVM() {

    /**
     * These values go into the advert config URL as a path segment, so one fetch method serves
     * both the banner section and the fixed activity section.
     */
    private val bannerShowType = "SLIDESHOW"
    private val fixedShowType = "FIXED"

    private val homeEntities = MutableLiveData<List<HomeEntity>>()

    private val advertEntities = MutableLiveData<List<AdvertEntity>>()

    /**
     * Returns the raw response as a string, which may be null. Parsing is left to loadHomeData.
     */
    private suspend fun fetchAdvertList(showType: String): String? {
        return ApiRequester.requestString {
            HttpHelper.getPath(ApiUrls.advConfigIndexUrl, listOf(showType))
        }
    }

    private suspend fun fetchButtons(): String? {
        return ApiRequester.requestString {
            HttpHelper.getPath(ApiUrls.appIconUrl)
        }
    }

    private suspend fun fetchSecKillData(): String?{
        return ApiRequester.requestString {HttpHelper.getPath(ApiUrls.secKillIndexUrl)}
    }

    fun getAdvertLiveData(): MutableLiveData<List<AdvertEntity>> {
        return advertEntities
    }

    fun loadHomeData() {
        // The four requests run in sequence, so the total wait is the sum of all four. postValue
        // is used because this coroutine does not run on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val banner = fetchAdvertList(bannerShowType)
            val buttons = fetchButtons()
            val activity = fetchAdvertList(fixedShowType)
            val secKillItem = fetchSecKillData()
            val bannerEntity = HomeEntity(HomeEntity.TYPE_BANNER).apply {
                bannerData = JsonParser.fromReqJsonArray(banner, AdvertEntity::class.java)
            }
            val buttonEntity = HomeEntity(HomeEntity.TYPE_BUTTON).apply {
                buttonData = JsonParser.fromReqJsonArray(buttons, HomeButtonEntity::class.java)
            }
            val activityEntity = HomeEntity(HomeEntity.TYPE_ACTIVITY).apply {
                activityData = JsonParser.fromReqJsonArray(activity, AdvertEntity::class.java)
            }
            val secKillEntity = HomeEntity(HomeEntity.TYPE_SECKILL).apply {
                secKillData = JsonParser.fromReqJson(secKillItem,HomeSecKillListEntity::class.java)
            }
            // The home list is only posted when all four sections loaded successfully
            if ("00000" == bannerEntity.bannerData?.code
                && "00000" == buttonEntity.buttonData?.code
                && "00000" == activityEntity.activityData?.code
                && "00000" == secKillEntity.secKillData?.code) {
                // The order of the adds sets the list order: banner, buttons, activity, then
                // seckill.
                val result = arrayListOf<HomeEntity>()
                result.add(bannerEntity)
                result.add(buttonEntity)
                result.add(activityEntity)
                result.add(secKillEntity)
                getHomeLiveData().postValue(result)
            } else {
                // Any failing section gives this same error, which does not say which section
                // failed.
                generalError.postValue(DataResult.Error("1001", "首页数据加载失败，请稍后重试"))
            }
        }
    }

    fun getHomeLiveData(): MutableLiveData<List<HomeEntity>> {
        return homeEntities
    }
}
