/*
 * Runs InviteActivity.saveInBackground as an AspectJ around closure, taking the activity and join
 * point from its state array.
 */
package com.dortalor.tuanpin.ui.activity

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class InviteClosure(values: Array<out Any?>):AroundClosure(values) {
    override fun run(args: Array<out Any>?): Any? {
        val state = this.state
        InviteActivity.saveInBackground(
            (state[0] as InviteActivity), (state[1] as JoinPoint))
        return null
    }
}
