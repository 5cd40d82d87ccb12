/*
 * Forwards log calls to Logger, optionally under a tag. Null messages or exceptions are dropped,
 * and nothing is forwarded unless the private enabled flag is true.
 */
package app.util2

import toast.Logger

object DebugLog {
    /**
     * Every method reads this before forwarding. It starts false.
     */
    private var enabled = false

    fun info(msg: String?) {
        msg?.let {
            if (enabled) Logger.info(it)
        }
    }

    /** The same as infoTagged(tag, msg). */
    fun info(tag: String, msg: String?) = infoTagged(tag, msg)

    fun infoTagged(tag: String, msg: String?) {
        msg?.let {
            if (enabled) Logger.tag(tag).info(it)
        }
    }

    fun exception(e: Exception?) {
        e?.let {
            if (enabled) Logger.exception(it)
        }
    }

    fun error(msg: String?) {
        msg?.let {
            if (enabled) Logger.error(it)
        }
    }

    fun errorTagged(tag: String, msg: String?) {
        msg?.let {
            if (enabled) Logger.tag(tag).error(it)
        }
    }

    fun exceptionTagged(tag: String, e: Exception?) {
        e?.let {
            if (enabled) Logger.tag(tag).exception(it)
        }
    }
}
