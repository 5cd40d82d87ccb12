/*
 * Limits typed text to a non-negative decimal with at most two digits after the point. The text
 * may not start with a point, a lone "0" may not be followed by a digit, and the value may not
 * exceed 2147483647. A rejected edit returns the replaced slice of the old text, so the field
 * stays unchanged.
 */
package app.order

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import java.util.regex.Pattern

class DecimalInputFilter : InputFilter {

    /**
     * Matches any run of digits and points, including the empty string.
     */
    private var numberPattern = Pattern.compile("([0-9]|\\.)*")
    /**
     * @param source:新输入的字符串
     * @param start:新输入的字符串起始下标
     * @param end:新输入的字符串终点下标
     * @param dest:输入之前文本框内容
     * @param dstart:原内容起始坐标
     * @param dend:原内容终点坐标
     * @return:输入内容
     */
    override fun filter(source: CharSequence, start: Int, end: Int,
                        dest: Spanned, dstart: Int, dend: Int): CharSequence {
        val inputText = source.toString()
        val destText = dest.toString()

        if (TextUtils.isEmpty(inputText)) {
            return ""
        }

        val matcher = numberPattern.matcher(source)
        if (destText.contains(".")) {
            if (!matcher.matches()) {
                return ""
            } else {
                if ("." == source.toString()) {
                    return ""
                }
                // 判断小数点后一位的数字的长度
                if (dend - destText.indexOf(".") > 2){
                    // Keeps the old slice, which refuses the edit. For "3.45" with the cursor at
                    // 4, 4 - 1 = 3 > 2.
                    return dest.subSequence(dstart, dend)
                }
            }
        } else {
            if (!matcher.matches()) {
                return ""
            } else {
                if (("." == source.toString()) && TextUtils.isEmpty(destText)) {
                    return ""
                }
                // So typing "5" after "0" is refused, while typing "." after "0" gives "0.".
                if ("." != source.toString() && "0" == destText) {
                    return ""
                }
            }
        }

        // The text after the edit is checked, e.g. "12" and "3" typed at the end as 123.0.
        val sumText = destText.replaceRange(dstart, dend, inputText).toDoubleOrNull() ?: return dest.subSequence(dstart, dend)
        if (sumText > 2147483647.00) {
            return dest.subSequence(dstart, dend)
        }
        return source.subSequence(start, end)
    }
}
