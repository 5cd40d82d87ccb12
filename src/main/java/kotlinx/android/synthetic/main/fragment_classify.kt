/*
 * Lookups for the classify fragment's two lists; they throw through requireView() unless the
 * fragment's view exists.
 */
package kotlinx.android.synthetic.main.fragment_classify

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R

val Fragment.rv_class: RecyclerView get() = requireView().findViewById(R.id.rv_class)
val Fragment.rv_student: RecyclerView get() = requireView().findViewById(R.id.rv_student)
