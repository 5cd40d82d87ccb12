/*
 * Flow-layout tag adapter that shows each spec option's fieldSel text in an inflated spec item
 * view.
 */
package valrator

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.SecKillSpecEntity.FieldSels
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/**
 * 标签适配器
 */
class SecKillSpecAdapter(private val context: Context, list: MutableList<FieldSels>?) : TagAdapter<FieldSels>(
    list
) {
    /**
     * A fresh view is inflated for every call, so nothing is reused between items.
     */
    override fun getView(parent: FlowLayout?, i: Int, fields: FieldSels?): View {
        val inflate: View = LayoutInflater.from(context).inflate(R.layout.layout_sec_kill_order_spec, null, false)
        val textView = inflate.findViewById<TextView>(R.id.tv_specification_title)
        // A null item or a null fieldSel leaves the title empty.
        textView.setText(fields?.fieldSel)
        return inflate
    }
}
