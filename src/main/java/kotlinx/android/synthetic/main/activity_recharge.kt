/*
 * Extension properties for this screen's views, among them et_money, gl_money, btn_value1 and
 * rv_pay_way. Each read looks the view up again by id on the activity.
 */
package kotlinx.android.synthetic.main.activity_recharge

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.dortalor.tuanpin.R

val Activity.et_money: EditText get() = findViewById(R.id.et_money)
val Activity.btn_recharge: Button get() = findViewById(R.id.btn_recharge)
val Activity.btn_value1: RadioButton get() = findViewById(R.id.btn_value1)
val Activity.gl_money: GridLayout get() = findViewById(R.id.gl_money)
val Activity.rv_pay_way: RecyclerView get() = findViewById(R.id.rv_pay_way)
