/*
 * Holds an order code, order total and creation time, each a nullable String.
 */
package com.dortalor.tuanpin.entity

data class SecKillCommitResultEntity(val orderCode: String?, val orderTotal: String?, val createdTime: String?)
