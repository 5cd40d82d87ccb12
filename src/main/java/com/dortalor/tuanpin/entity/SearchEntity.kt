/*
 * Holds one search record: goods id and name, saId and saName, and recentTime, every field a
 * nullable String.
 */
package com.dortalor.tuanpin.entity

data class SearchEntity(val goodsId: String?, val goodsName: String?, val saId: String?, val saName: String?, val recentTime: String?)
