/*
 * Response wrapper with code, msg and a string data payload, held in mutable vars unlike the other
 * entities.
 */
package com.dortalor.tuanpin.entity

data class ServiceQrEntity(
   var code: String?,
   var msg: String?,
   var data: String?
)
