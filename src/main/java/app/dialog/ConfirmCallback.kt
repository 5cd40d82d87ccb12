/*
 * Contract for a single no-argument callback fired when the user confirms.
 */
package app.dialog

interface ConfirmCallback {
    fun onConfirm()
}
