/*
 * Wraps a single nullable times count.
 */
package com.dortalor.tuanpin.entity

data class SecKillNumEntity(val times: Int?)
