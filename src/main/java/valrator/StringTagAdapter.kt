/*
 * Flow-layout tag adapter that builds a plain TextView for each string, using 12sp text on a tag
 * background.
 */
package valrator

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import app.util.DensityUtil

import com.dortalor.tuanpin.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/**
 * 标签适配器
 */
class StringTagAdapter(private val context: Context, list: List<String?>) :
    TagAdapter<String>(
        list
    ) {
    override fun getView(parent: FlowLayout?, i: Int, s: String?): View {
        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        textView.setBackgroundResource(R.drawable.icon_group_tag_bg)
        // Horizontal padding is 10dp converted to pixels, and vertical padding is half of that
        // using integer division. At density 3 this gives 30 px left and right and 15 px top and
        // bottom.
        val PaddingLR: Int = DensityUtil.dp2px(context, 10f)
        val PaddingTB: Int = PaddingLR / 2
        textView.setPadding(PaddingLR, PaddingTB, PaddingLR, PaddingTB)
        // A null entry shows as an empty tag.
        textView.setText(s)
        return textView
    }
}
