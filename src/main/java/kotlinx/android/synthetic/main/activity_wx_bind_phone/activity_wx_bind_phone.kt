/*
 * Typed lookups for the WeChat phone-binding form: phone, verification code and invite inputs, the
 * countdown control and the commit button, each found by id on every read.
 */
package kotlinx.android.synthetic.main.activity_wx_bind_phone

import android.app.Activity
import com.dortalor.base.widget.view.ClearEditText
import com.dortalor.base.widget.view.CountdownView
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R

/**
 * Nothing is cached, so a getter read before setContentView, or on another layout, finds no view.
 */
val Activity.btn_bind_commit: SubmitButton get() = findViewById(R.id.btn_bind_commit)
val Activity.cv_countdown: CountdownView get() = findViewById(R.id.cv_countdown)
val Activity.et_bind_invite: RegexEditText get() = findViewById(R.id.et_bind_invite)
val Activity.et_bind_phone: ClearEditText get() = findViewById(R.id.et_bind_phone)
val Activity.et_bind_verificationCode: RegexEditText get() = findViewById(R.id.et_bind_verificationCode)
