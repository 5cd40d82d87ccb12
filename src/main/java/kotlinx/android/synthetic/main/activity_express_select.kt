/*
 * Looks up the rv_express list by id on every access.
 */
package kotlinx.android.synthetic.main.activity_express_select

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R

val Activity.rv_express: RecyclerView get() = findViewById(R.id.rv_express)
