/*
 * Wraps an outcome as either a nullable success value or an error code and message.
 */
package com.dortalor.tuanpin.entity

sealed class DataResult<out T> {
    data class Success<T>(val result: T?) : DataResult<T>()
    data class Error(var errorCode: String?, var errorMessage: String?) : DataResult<Nothing>()
}
