/*
 * Runs LocationActivity's companion requestLocation as an AspectJ around closure, using values
 * held in its state array.
 */
package com.dortalor.tuanpin.ui.activity

import com.dortalor.tuanpin.app.AppActivity
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure
import org.aspectj.runtime.internal.Conversions

class LocationClosure(values: Array<out Any?>):AroundClosure(values) {
    override fun run(args: Array<out Any>?): Any? {
        // The state array must hold the companion, the activity and a boxed int, in that order;
        // Conversions.intValue unboxes the int.
        val state = this.state
        (state[0] as LocationActivity.Companion).requestLocation(
            (state[1] as AppActivity), Conversions.intValue(state[2]))
        return null
    }
}
