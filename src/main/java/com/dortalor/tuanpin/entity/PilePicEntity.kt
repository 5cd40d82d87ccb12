/*
 * Lets any implementing entity hand out one nullable picture URL through a single method.
 */
package com.dortalor.tuanpin.entity

interface PilePicEntity {

    fun getPicUrl():String?
}
