/*
 * Tag adapter for a flow layout that inflates an identical item view for every entry. It ignores
 * both the string and the position.
 */
package valrator

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.dortalor.tuanpin.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/**
 * 标签适配器
 */
class LayoutTagAdapter(private val context: Context, list: List<String?>): TagAdapter<String>(list) {
    override fun getView(parent: FlowLayout?, i: Int, s: String?): View {
        // Inflating with a null root means any layout params on the XML root are dropped.
        val inflate: View = LayoutInflater.from(context).inflate(R.layout.item_rate_star, null, false)
        return inflate
    }
}
