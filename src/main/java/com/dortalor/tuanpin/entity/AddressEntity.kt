/*
 * Holds one address record and makes it Parcelable, so it can travel inside an Intent or Bundle.
 * writeToParcel and the Parcel constructor must handle the eight fields in the same order, and
 * CREATOR rebuilds instances through that constructor.
 */
package com.dortalor.tuanpin.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 收货地址实体类
 */
data class AddressEntity(
    val addressId: String?,
    val addressLabel: String?,
    val addressName: String?,
    val addressPhone: String?,
    val addressSex: String?,
    val addressDistrict: String?,
    val addressDetail: String?,
    val addressDefault: Boolean?
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. The default flag goes
     * through readValue, so a null value survives the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addressId)
        parcel.writeString(addressLabel)
        parcel.writeString(addressName)
        parcel.writeString(addressPhone)
        parcel.writeString(addressSex)
        parcel.writeString(addressDistrict)
        parcel.writeString(addressDetail)
        // writeValue tags the value with its type, which lets a null Boolean be written and read
        // back.
        parcel.writeValue(addressDefault)
    }

    /**
     * Zero, because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to recreate instances, and naming the
     * companion object CREATOR provides that field.
     */
    companion object CREATOR : Parcelable.Creator<AddressEntity> {
        override fun createFromParcel(parcel: Parcel): AddressEntity {
            return AddressEntity(parcel)
        }

        override fun newArray(size: Int): Array<AddressEntity?> {
            return arrayOfNulls(size)
        }
    }
}
