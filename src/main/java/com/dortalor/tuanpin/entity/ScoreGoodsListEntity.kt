/*
 * Holds one entry of a points goods list and lets it pass between Android components as a
 * Parcelable. writeToParcel flattens the nine fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so both must change together.
 */
package com.dortalor.tuanpin.entity

import android.os.Parcel
import android.os.Parcelable

/**"pgId": "108",	String	, 团票盲盒产品ID
"goodsId": "sc1695741356981313536",	String	, 团票盲盒产品编号
"goodsMainImage": [""],	Array[String]	, 商品主图,
"goodsName": "测试11",	String	, 团票盲盒产品名称,
"gsId": "1",	String	, 规格ID,
"gsName": ""	String	, 规格名称
"pgPrice": 12,	Decimal	, 团票盲盒产品价格
"pgPoint": 234,	Int	, 团票盲盒积分
"pgStock": 88,	Int	, 团票盲盒库存*/
data class ScoreGoodsListEntity(
    val pgId: String?,
    val goodsId: String?,
    val goodsMainImage: String?,
    val goodsName: String?,
    val gsId: String?,
    val gsName: String?,
    val pgPrice: Double?,
    val pgPoint: Float?,
    val pgStock: Int?
) : Parcelable {
    /**
     * Reads fields in exactly the write order, since any mismatch shifts every later field; the
     * as? casts yield null for a null or differently typed value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Float::class.java.classLoader) as? Float,
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pgId)
        parcel.writeString(goodsId)
        parcel.writeString(goodsMainImage)
        parcel.writeString(goodsName)
        parcel.writeString(gsId)
        parcel.writeString(gsName)
        // writeValue tags each number with its type, so a null price, points or stock comes back
        // as null rather than zero.
        parcel.writeValue(pgPrice)
        parcel.writeValue(pgPoint)
        parcel.writeValue(pgStock)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android Parcel machinery can find it.
     */
    companion object CREATOR : Parcelable.Creator<ScoreGoodsListEntity> {
        override fun createFromParcel(parcel: Parcel): ScoreGoodsListEntity {
            return ScoreGoodsListEntity(parcel)
        }

        override fun newArray(size: Int): Array<ScoreGoodsListEntity?> {
            return arrayOfNulls(size)
        }
    }

}
