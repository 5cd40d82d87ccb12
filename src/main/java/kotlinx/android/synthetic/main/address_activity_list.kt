/*
 * Typed lookups for the address list screen's add button, status layout and list, resolved by id
 * on each read, so the Activity must already show that layout.
 */
package kotlinx.android.synthetic.main.address_activity_list

import android.app.Activity
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.ui.widget.StatusLayout

val Activity.btn_add: Button get() = findViewById(R.id.btn_add)
val Activity.layout_status: StatusLayout get() = findViewById(R.id.layout_status)
val Activity.rv_address: RecyclerView get() = findViewById(R.id.rv_address)
