/*
 * Extension properties for this screen's views. Each access looks the view up by id on the
 * activity and casts it to the type shown.
 */
package kotlinx.android.synthetic.main.activity_draw_succeed

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.dortalor.tuanpin.R

val Activity.tv_pay_num: TextView get() = findViewById(R.id.tv_pay_num)
val Activity.tv_pay_way: TextView get() = findViewById(R.id.tv_pay_way)
val Activity.btn_back: AppCompatButton get() = findViewById(R.id.btn_back)
