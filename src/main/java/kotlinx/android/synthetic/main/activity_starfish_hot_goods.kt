/*
 * The same two lookups for the hot goods screen; importing this package instead of the home one
 * decides which getters apply.
 */
package kotlinx.android.synthetic.main.activity_starfish_hot_goods

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

val Activity.rv_starfish: RecyclerView get() = findViewById(R.id.rv_starfish)
val Activity.refresh_layout: SmartRefreshLayout get() = findViewById(R.id.refresh_layout)
