/*
 * Formatting helpers that turn nullable strings, phone numbers, prices and distances into display
 * text. Numbers go through DecimalFormat patterns such as "####0.00", and any exception is
 * swallowed, which leaves the function's starting value ("" or "--").
 */
package com.dortalor.tuanpin.extension

import app.util2.CommonUtils
import java.text.DecimalFormat

fun String?.formatEmptyStr(emptyStr: String = "--"): String {
    // The literal text "null" counts as empty, just as null and blank strings do.
    return if (this == null || isBlank() || this == "null") emptyStr else this
}

fun String.formatMobile():String{
    return if (CommonUtils.isPhoneNumber(this)){
        // Keeps the first three and last four characters of an accepted number, so "12345678901"
        // becomes "123****8901".
        substring(0, 3) + "****" + substring(7, length)
    }else{
        this
    }
}

fun Float?.format(): String {
    if (this == null) {
        return ""
    }
    var content = ""
    try {
        content = DecimalFormat("####0.00").format(this)
    } catch (e: Exception) {
    }
    return content
}

/** The same as value.format(). */
@JvmName("formatFloat") fun format(value: Float?): String = value.format()

/** The same as value.format(). */
@JvmName("formatDouble") fun format(value: Double?): String = value.format()

fun Float.format(count: Int): String {
    var pattern = "####0."
    var content = ""
    try {
        // Appends one zero per decimal place, so count 3 gives "####0.000", while a zero or
        // negative count adds none.
        if (count > 0) {
            for (i in 0 until count) {
                pattern += "0"
            }
        }
        content = DecimalFormat(pattern).format(this)
    } catch (e: Exception) {
    }
    return content
}

fun Double.format(count: Int): String {
    var pattern = "####0."
    var content = ""
    try {
        if (count > 0) {
            for (i in 0 until count) {
                pattern += "0"
            }
        }
        content = DecimalFormat(pattern).format(this)
    } catch (e: Exception) {
    }
    return content
}

fun Double?.format(): String {
    if (this == null) {
        return ""
    }
    var content = ""
    try {
        content = DecimalFormat("####0.00").format(this)
    } catch (e: Exception) {
    }
    return content
}

fun Double?.formatPrice(): String{
    if (this == null) {
        return "--"
    }
    var content = "--"
    try {
        content = DecimalFormat("####0.00").format(this)
    } catch (e: Exception) {
    }
    return content
}

/**
 * Values above 1000 are shown in kilometres with two decimals, so 1500f gives "1.50km". Exactly
 * 1000 gives "1000m", and the metre branch drops any fraction.
 */
fun Float?.formatDistance():String{
    return if (this == null) {
        ""
    }else if (this > 1000) {
        (this / 1000.0).format() + "km"
    }else{
        toInt().toString() + "m"
    }
}
