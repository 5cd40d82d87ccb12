/*
 * Holds one sa entry's id, name, start and end strings, an Int saInterval and a list of saTimes
 * strings, all nullable.
 */
package com.dortalor.tuanpin.entity

data class SecKillActTimeEntity(
    val saId: String?
    , val saName: String?, val saStart: String?, val saEnd: String?
    , val saInterval: Int?, val saTimes: List<String>?)
