/*
 * Wraps a single index; as a plain class, equality compares identity, not the index.
 */
package com.dortalor.tuanpin.entity

class SwitchIndexEvent(val index:Int)
