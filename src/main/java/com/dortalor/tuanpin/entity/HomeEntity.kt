package com.dortalor.tuanpin.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * itemType overrides the MultiItemEntity property and should be one of the TYPE_ constants below.
 * Every section field starts as null until assigned.
 */
class HomeEntity(override val itemType: Int): MultiItemEntity {
    companion object {
        const val TYPE_EMPTY = 0
        const val TYPE_BANNER = 1
        const val TYPE_BUTTON = 2
        const val TYPE_ACTIVITY = 3
        const val TYPE_SECKILL = 4
    }

    var bannerData: ReqResult<List<AdvertEntity>>? = null
    var buttonData: ReqResult<List<HomeButtonEntity>>? = null
    var activityData: ReqResult<List<AdvertEntity>>? = null
    var secKillData: ReqResult<HomeSecKillListEntity>? = null
}
