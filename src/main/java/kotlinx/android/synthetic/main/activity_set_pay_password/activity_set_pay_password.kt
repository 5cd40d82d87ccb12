/*
 * Extension properties for this screen's views, looked up by id on every read. They resolve only
 * on an activity whose content holds these ids.
 */
package kotlinx.android.synthetic.main.activity_set_pay_password

import android.app.Activity
import android.widget.TextView
import com.dortalor.base.widget.view.CodeEditText
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R

val Activity.btn_next: SubmitButton get() = findViewById(R.id.btn_next)
val Activity.cet_phoneNumber: CodeEditText get() = findViewById(R.id.cet_phoneNumber)
val Activity.tv_tip: TextView get() = findViewById(R.id.tv_tip)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
