/*
 * Single no-argument callback that ScoreTaskDialog invokes when its OK button is clicked.
 */
package app.dialog

interface ConfirmCallback2 {
    fun onConfirm()
}
