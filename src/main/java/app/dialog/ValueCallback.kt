/*
 * Callback that carries a nullable Int value to whoever registers it.
 */
package app.dialog

interface ValueCallback {
    /**
     * 数值回传
     */
    fun onValueChanged(value:Int?)
}
