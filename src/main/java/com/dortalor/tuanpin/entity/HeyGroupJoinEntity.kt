/*
 * Carries a join item's id, name, price, total and icon URL, and implements Parcelable so it can
 * be passed between Android components.
 */
package com.dortalor.tuanpin.entity

import android.os.Parcel
import android.os.Parcelable

data class HeyGroupJoinEntity(val heyId: String?,
                              val heyName: String?,
                              val heyPrice: String?,
                              val totalAmount: String?,
                              val iconUrl: String?): Parcelable{
    /**
     * Reads the five strings in the order writeToParcel writes them, so changing one order without
     * the other mismatches fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(heyId)
        parcel.writeString(heyName)
        parcel.writeString(heyPrice)
        parcel.writeString(totalAmount)
        parcel.writeString(iconUrl)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR, as Android's Parcelable contract requires for rebuilding instances.
     */
    companion object CREATOR : Parcelable.Creator<HeyGroupJoinEntity> {
        override fun createFromParcel(parcel: Parcel): HeyGroupJoinEntity {
            return HeyGroupJoinEntity(parcel)
        }

        override fun newArray(size: Int): Array<HeyGroupJoinEntity?> {
            return arrayOfNulls(size)
        }
    }
}
