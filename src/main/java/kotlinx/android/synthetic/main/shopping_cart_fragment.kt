/*
 * Finds the fragment's TitleBar through requireView() on each read.
 */
package kotlinx.android.synthetic.main.shopping_cart_fragment

import androidx.fragment.app.Fragment
import com.dortalor.tuanpin.R
import com.hjq.bar.TitleBar

val Fragment.titleBar: TitleBar get() = requireView().findViewById(R.id.titleBar)
