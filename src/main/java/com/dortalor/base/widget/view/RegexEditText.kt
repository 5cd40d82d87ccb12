/*
 * Installs a single InputFilter that rebuilds the text an edit would produce and tests it against
 * the current pattern. The pattern is read on every edit, so setInputRegex takes effect on the
 * next keystroke without reinstalling the filter.
 */
package com.dortalor.base.widget.view

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import java.util.regex.Pattern

/**
 * EditText whose input is filtered by a regular expression: an edit is refused when the text it
 * would produce does not match the whole expression. With no expression set, it accepts anything.
 */
class RegexEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var pattern: Pattern? = null

    /**
     * Returning null keeps the edit as typed. Returning an empty string drops the characters being
     * inserted.
     */
    private val regexFilter = InputFilter { source, start, end, dest, dstart, dend ->
        val regex = pattern ?: return@InputFilter null
        // The text as it would be after the edit, for example "13" + "8" -> "138".
        val result = StringBuilder(dest)
            .replace(dstart, dend, source.subSequence(start, end).toString())
            .toString()
        // matches() requires the whole text to match. With [0-9]{0,11}, typing "a" after "13"
        // builds "13a", which fails, so the "a" is dropped.
        if (regex.matcher(result).matches()) null else ""
    }

    init {
        // Added after the layout's own filters (such as maxLength), which are kept.
        filters = filters + regexFilter
    }

    /**
     * The expression must also accept every partial input on the way to a full one, for example
     * "[0-9]{0,11}" for a phone number typed digit by digit. Null removes the restriction. Text
     * already in the field is not checked again.
     */
    fun setInputRegex(regex: String?) {
        // Pattern.compile throws PatternSyntaxException on an invalid expression; the old pattern
        // then stays in place because the assignment never happens.
        pattern = regex?.let { Pattern.compile(it) }
    }
}
