/*
 * All fields are nullable; heyPrice is a String, while heyFailMoney and heyFailPoint are Doubles.
 */
package com.dortalor.tuanpin.entity

data class HeyGroupActivityEntity(
   val heyId: String?,
   val heyName: String?,
   val heyEnd: String?,
   val heyPrice: String?,
   val heyFailMoney: Double?,
   val heyFailPoint: Double?,
   val iconUrl: String?,
   val actTimes: List<String>?
)
