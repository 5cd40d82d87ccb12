/*
 * Fragment lookups for the account record page, all searched under requireView(), which throws
 * IllegalStateException while the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_account_record

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout

val Fragment.layout_status: StatusLayout get() = requireView().findViewById(R.id.layout_status)
val Fragment.refresh_layout: SmartRefreshLayout get() = requireView().findViewById(R.id.refresh_layout)
val Fragment.rv_record: RecyclerView get() = requireView().findViewById(R.id.rv_record)
