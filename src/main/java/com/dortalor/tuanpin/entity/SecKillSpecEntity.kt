/*
 * Describes one spec field by id and name plus a nullable list of options; only the nested option
 * type is Parcelable, writing and reading its two strings in a fixed order.
 */
package com.dortalor.tuanpin.entity

import android.os.Parcel
import android.os.Parcelable

data class SecKillSpecEntity(
    val fieldId: String?,
    val fieldName: String?,
    val sels: List<FieldSels>?
) {
    data class FieldSels(
        val gsId: String?,
        val fieldSel: String?
    ): Parcelable {
        /**
         * Must read in writeToParcel's order, gsId first, or the two strings come back swapped.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(gsId)
            parcel.writeString(fieldSel)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FieldSels> {
            override fun createFromParcel(parcel: Parcel): FieldSels {
                return FieldSels(parcel)
            }

            override fun newArray(size: Int): Array<FieldSels?> {
                return arrayOfNulls(size)
            }
        }
    }
}
