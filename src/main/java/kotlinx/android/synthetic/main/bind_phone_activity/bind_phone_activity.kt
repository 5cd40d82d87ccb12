/*
 * Typed lookups for the phone-binding form: number and code inputs, the countdown control and the
 * commit button.
 */
package kotlinx.android.synthetic.main.bind_phone_activity

import android.app.Activity
import com.dortalor.base.widget.view.ClearEditText
import com.dortalor.base.widget.view.CountdownView
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R

/**
 * The same getter names exist in other packages for the same ids, so the import chosen decides
 * which set a screen uses.
 */
val Activity.btn_commit: SubmitButton get() = findViewById(R.id.btn_commit)
val Activity.cv_countdown: CountdownView get() = findViewById(R.id.cv_countdown)
val Activity.et_phoneNumber: ClearEditText get() = findViewById(R.id.et_phoneNumber)
val Activity.et_verificationCode: RegexEditText get() = findViewById(R.id.et_verificationCode)
