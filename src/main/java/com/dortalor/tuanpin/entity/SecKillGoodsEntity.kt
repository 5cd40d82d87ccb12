/*
 * Holds one product entry inside a seckill time slot and makes it Parcelable so it can be passed
 * through an Intent or Bundle. writeToParcel and the Parcel constructor handle the ten fields in
 * the same declaration order, so reordering one side without the other would shift every later
 * value.
 */
package com.dortalor.tuanpin.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 秒杀活动时间段中商品信息
 */
data class SecKillGoodsEntity(
    //秒杀活动时间段id
    val sasId: String?,
    //秒杀活动商品id
    val goodsId: String?,
    //商品名称
    val goodsName: String?,
    //商品图标
    val goodsIcon: String?,
    //商品排序号
    val goodsOrderNum: Int?,
    //秒杀活动商品规格id
    val sagId: String?,
    //商品规格id
    val gsId: String?,
    //商品规格原价
    val gsOriginPrice: String?,
    //秒杀活动商品规格价格
    val sagPrice: Float?,
    //拼贝抵价格
    val bbPrice: Float?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Float::class.java.classLoader) as? Float,
        parcel.readValue(Float::class.java.classLoader) as? Float
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sasId)
        parcel.writeString(goodsId)
        parcel.writeString(goodsName)
        parcel.writeString(goodsIcon)
        // writeValue stores a type tag with the value, so a null order number reads back as null
        // instead of 0, as writeInt would give.
        parcel.writeValue(goodsOrderNum)
        parcel.writeString(sagId)
        parcel.writeString(gsId)
        parcel.writeString(gsOriginPrice)
        parcel.writeValue(sagPrice)
        parcel.writeValue(bbPrice)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static field that Android's Parcel reads when
     * recreating instances.
     */
    companion object CREATOR : Parcelable.Creator<SecKillGoodsEntity> {
        override fun createFromParcel(parcel: Parcel): SecKillGoodsEntity {
            return SecKillGoodsEntity(parcel)
        }

        override fun newArray(size: Int): Array<SecKillGoodsEntity?> {
            return arrayOfNulls(size)
        }
    }

}
