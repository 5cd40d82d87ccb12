/*
 * Loads the four sections of a home page and publishes them together. loadHomeData starts one
 * coroutine on the IO dispatcher that calls the private fetch helpers in turn. Each raw string is
 * parsed into a HomeEntity tagged with its section type. The coroutine then posts either the full
 * list to homeData or one error to generalError from BaseVM, so observers see nothing until all
 * four requests have returned.
 */
package com.dortalor.tuanpin.viewmodel.starfish

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.session.ApiUrls
import app.data.ApiRequester
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.network.HttpHelper
import com.dortalor.tuanpin.entity.AdvertEntity
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.entity.HomeButtonEntity
import com.dortalor.tuanpin.entity.HomeEntity
import com.dortalor.tuanpin.entity.HomeSecKillListEntity
import com.dortalor.tuanpin.utils.JsonParser
import com.dortalor.tuanpin.viewmodel.BaseVM

class StarfishVM : BaseVM() {

    /**
     * Passed as the showType path segment to fetchAdverts; this value and fixedType pick the
     * banner and activity adverts from the same URL.
     */
    private val slideshowType = "SLIDESHOW"
    private val fixedType = "FIXED"

    // 页面数据
    val homeData = MutableLiveData<List<HomeEntity>>()

    /**
     * 加载首页数据
     */
    fun loadHomeData() {
        // The four fetches run one after another, not in parallel, so the total load time is the
        // sum of all four requests.
        viewModelScope.launch(Dispatchers.IO) {
            // 轮播图广告
            val bannerString = fetchAdverts(slideshowType)

            // 首页按钮
            val buttonString = fetchButtons()

            // 活动广告
            val activityString = fetchAdverts(fixedType)

            // 秒杀列表
            val secKillString = fetchSecKill()

            // 轮播图对象
            val bannerEntity = HomeEntity(HomeEntity.TYPE_BANNER).apply {
                bannerData = JsonParser.fromReqJsonArray(bannerString, AdvertEntity::class.java)
            }

            // 按钮对象
            val buttonEntity = HomeEntity(HomeEntity.TYPE_BUTTON).apply {
                buttonData = JsonParser.fromReqJsonArray(buttonString, HomeButtonEntity::class.java)
            }

            // 活动广告对象
            val activityEntity = HomeEntity(HomeEntity.TYPE_ACTIVITY).apply {
                activityData = JsonParser.fromReqJsonArray(activityString, AdvertEntity::class.java)
            }

            // 秒杀列表对象
            val secKillEntity = HomeEntity(HomeEntity.TYPE_SECKILL).apply {
                // Unlike the other three sections, the seckill response is parsed as a single
                // object rather than an array.
                secKillData = JsonParser.fromReqJson(secKillString, HomeSecKillListEntity::class.java)
            }

            // All sections must succeed. A null parse result makes the safe call yield null, which
            // never equals the string, so one failed section sends the whole page to the error
            // branch.
            if (bannerEntity.bannerData?.code == "00000" &&
                buttonEntity.buttonData?.code == "00000" &&
                activityEntity.activityData?.code == "00000" &&
                secKillEntity.secKillData?.code == "00000") {
                val result = arrayListOf(bannerEntity, buttonEntity, activityEntity, secKillEntity)
                // postValue is used because this runs off the main thread. Observers get the
                // sections in list order: banner, button, activity, seckill.
                homeData.postValue(result)
            } else {
                generalError.postValue(DataResult.Error("1001", "首页数据加载失败，请稍后重试"))
            }
        }
    }

    /**
     * 轮播图、活动广告
     * @param showType 轮播图-》SLIDESHOW  活动广告-》FIXED
     */
    private suspend fun fetchAdverts(showType: String): String? {
        // showType goes in the path-segment list given to getPath, so one advert endpoint serves
        // both advert kinds.
        val response = ApiRequester.requestString {
            HttpHelper.getPath(
                ApiUrls.advConfigIndexUrl,
                listOf(showType)
            )
        }
        return response
    }

    /**
     * 首页按钮
     */
    private suspend fun fetchButtons(): String? {
        return ApiRequester.requestString {
            HttpHelper.getPath(ApiUrls.appIconUrl)
        }
    }

    /**
     * 秒杀列表
     */
    private suspend fun fetchSecKill(): String? {
        return ApiRequester.requestString {
            HttpHelper.getPath(ApiUrls.secKillIndexUrl)
        }
    }
}
