/*
 * Typed lookups for the promotion statistics screen: a search field with a TextView used as its
 * button, a refreshable order list, and four text views named for secKill and heyGroup orders and
 * sums. Every read runs findViewById again.
 */
package kotlinx.android.synthetic.main.promotion_statistics_activity

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

val Activity.btn_search: TextView get() = findViewById(R.id.btn_search)
val Activity.et_search: EditText get() = findViewById(R.id.et_search)
val Activity.refresh_layout: SmartRefreshLayout get() = findViewById(R.id.refresh_layout)
val Activity.rv_order: RecyclerView get() = findViewById(R.id.rv_order)
val Activity.tv_heyGroup_order: TextView get() = findViewById(R.id.tv_heyGroup_order)
val Activity.tv_heyGroup_sum: TextView get() = findViewById(R.id.tv_heyGroup_sum)
val Activity.tv_secKill_order: TextView get() = findViewById(R.id.tv_secKill_order)
val Activity.tv_secKill_sum: TextView get() = findViewById(R.id.tv_secKill_sum)
