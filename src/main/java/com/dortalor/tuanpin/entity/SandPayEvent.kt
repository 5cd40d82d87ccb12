/*
 * Carries a single Int code as an event object.
 */
package com.dortalor.tuanpin.entity

class SandPayEvent(val code: Int)
