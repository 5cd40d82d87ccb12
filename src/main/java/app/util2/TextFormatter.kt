/*
 * Builds styled SpannableStrings for prices, points and keyword highlighting, and escapes regex
 * metacharacters. highlightMatches depends on escapeRegex so that a user keyword is matched
 * literally. The other builders place AbsoluteSizeSpan and ForegroundColorSpan over computed
 * ranges, using sizes in dip.
 */
package app.util2

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

import com.dortalor.tuanpin.extension.format

import java.util.regex.Pattern

object TextFormatter {
    /**
     * Null gives null, and blank input is returned unchanged. The backslash is escaped first so
     * that backslashes added for later characters are not doubled: "a.b" becomes "a\.b".
     */
    fun escapeRegex(str: String?): String? {
        var kw: String = str ?: return null
        if (kw.isNullOrBlank()) return kw
        val keys = arrayOf("\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|")
        for (key in keys) {
            if (kw.contains(key)) {
                kw = kw.replace(key, "\\" + key)
            }
        }
        return kw
    }

    /**
     * Text is the formatted points plus 积分, and +price元 is appended when salePrice is above zero.
     * Color like and size 12 apply from just after the points number to the end, so the number
     * keeps the default style.
     */
    fun buildPointsSpan(context: Context, points: Float?, salePrice: Double?, like: Int): SpannableString {
        var text = "${format(points)}积分"
        val isExchangeable = salePrice != null && salePrice > 0
        if (isExchangeable) {
            text = "${text}+${format(salePrice)}元"
        }
        return colorAndSizeRange(
            text,
            format(points).length, text.length,
            like,
            12
        )
    }

    fun isUrl(url: String?): Boolean {
        return when {
            url.isNullOrBlank() -> false
            url.startsWith("http://") || url.startsWith("https://") -> true
            else -> false
        }
    }

    fun buildYuanPriceSpan(price: String?, size: Int): SpannableString {
        if (price.isNullOrBlank()) {
            return SpannableString("")
        }
        val priceText = "￥$price"
        val priceSS = SpannableString(priceText)
        // 没有小数点时整段价格都使用该字号
        val dotIndex = priceText.indexOf(".")
        // For "12.50", priceText is "￥12.50", and the size covers index 1 to 3, only "12", leaving
        // the sign and decimals unchanged.
        val end = if (dotIndex < 0) priceText.length else dotIndex
        priceSS.setSpan(AbsoluteSizeSpan(size, true), 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return priceSS
    }

    fun highlightMatches(highlight: Int, inText: String?, keyword: String?): SpannableString {
        val spSS = SpannableString(inText)
        try {
            // Both strings are escaped before the contains check, so a literal keyword is found
            // inside a literal text. The compiled pattern then runs over the unescaped text.
            val finalKw = escapeRegex(keyword)
            val finalInText = escapeRegex(inText)
            if (!finalKw.isNullOrBlank() && !finalInText.isNullOrBlank() && finalInText.contains(finalKw)) {
                // 使用富文本变色
                // 创建正则表达式模式
                val pattern = Pattern.compile(finalKw)
                // 创建匹配器
                val matcher = pattern.matcher(spSS)
                while (matcher.find()) {
                    val startPos = matcher.start()
                    val endPos = matcher.end()
                    spSS.setSpan(ForegroundColorSpan(highlight), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        } catch (e: Exception) {
        }
        return spSS
    }

    fun buildYuanSpan(content: String?, resId: Int): SpannableString {
        if (content.isNullOrBlank()) {
            return SpannableString("")
        }
        val contentSS = SpannableString("￥$content")
        // The size is applied only to the ￥ sign at index 0.
        contentSS.setSpan(AbsoluteSizeSpan(resId, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return contentSS
    }

    fun colorRange(content: String?, start: Int, end: Int, resId: Int): SpannableString {
        val colorSS = SpannableString(content)
        if (!TextUtils.isEmpty(content)) {
            try {
                // resId goes straight to ForegroundColorSpan, which takes a color value. A range
                // outside the text makes setSpan throw, and the text is then returned uncolored.
                colorSS.setSpan(ForegroundColorSpan(resId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return colorSS
    }

    fun colorAndSizeRange(content: String?, start: Int, end: Int, resId: Int, size: Int): SpannableString {
        val colorSS = SpannableString(content)
        if (!TextUtils.isEmpty(content)) {
            try {
                colorSS.setSpan(ForegroundColorSpan(resId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                colorSS.setSpan(AbsoluteSizeSpan(size, true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return colorSS
    }
}
