/*
 * Resumes an intercepted click by passing the ServiceDialog and JoinPoint held in the closure
 * state to saveImageAsync, then returns null.
 */
package app.dialog

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

open class ClickClosure(args: Array<Any?>) : AroundClosure(args) {
    override fun run(args: Array<Any?>): Any? {
        val temps = state
        ServiceDialog.saveImageAsync(temps[0] as ServiceDialog, temps[1] as JoinPoint)
        return null
    }
}
