/*
 * Declares one read-only nullable group name for implementing types to supply.
 */
package com.dortalor.tuanpin.entity

interface StickHeaderEntity {
    val groupName: String?
}
