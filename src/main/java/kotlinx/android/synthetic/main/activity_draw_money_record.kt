/*
 * Activity extension properties for this screen's views. Each read calls findViewById again with
 * no caching, and it resolves only once the activity's content holds these ids.
 */
package kotlinx.android.synthetic.main.activity_draw_money_record

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.hjq.bar.TitleBar
import com.dortalor.tuanpin.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

val Activity.titleBar: TitleBar get() = findViewById(R.id.titleBar)
val Activity.refresh_layout: SmartRefreshLayout get() = findViewById(R.id.refresh_layout)
val Activity.rv_record: RecyclerView get() = findViewById(R.id.rv_record)
