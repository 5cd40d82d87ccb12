/*
 * Holds the user as parsed from the login answer and flattens it into a Parcel for storage.
 * writeToParcel writes the eight strings, then the four nullable flags as tagged values, and the
 * Parcel constructor reads them back in that same sequence. CREATOR is the object Parcelable
 * readers look up to rebuild the user. As a data class, its equality and copy() cover all twelve
 * fields, including the mutable flags.
 */
package com.dortalor.tuanpin.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * The signed-in user: the login answer's data. UserSession keeps it in KvStore as a Parcelable.
 * The four flags are var because screens set them on the stored user and write it back.
 */
data class UserEntity(
    val token: String?,
    val userCode: String?,
    val userName: String?,
    val userPhone: String?,
    val userIcon: String?,
    val userSex: String?,
    val userBir: String?,
    val userRole: String?,
    var setPaidPsd: Boolean?,
    var bandingAliPay: Boolean?,
    var bandingWxPay: Boolean?,
    var bandingBankCard: Boolean?
) : Parcelable {
    /**
     * Fields are read in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(userCode)
        parcel.writeString(userName)
        parcel.writeString(userPhone)
        parcel.writeString(userIcon)
        parcel.writeString(userSex)
        parcel.writeString(userBir)
        parcel.writeString(userRole)
        // writeValue stores a type tag with each value, so a null flag reads back as null instead
        // of false.
        parcel.writeValue(setPaidPsd)
        parcel.writeValue(bandingAliPay)
        parcel.writeValue(bandingWxPay)
        parcel.writeValue(bandingBankCard)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR is compiled to the static CREATOR field that the Parcelable
     * machinery reads by reflection.
     */
    companion object CREATOR : Parcelable.Creator<UserEntity> {
        override fun createFromParcel(parcel: Parcel): UserEntity {
            return UserEntity(parcel)
        }

        override fun newArray(size: Int): Array<UserEntity?> {
            return arrayOfNulls(size)
        }
    }
}
