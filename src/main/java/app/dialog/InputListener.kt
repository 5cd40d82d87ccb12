/*
 * Receives the level string chosen in InputDialog when its OK button is clicked.
 */
package app.dialog

interface InputListener {
    fun onSelected( value: String?)
}
