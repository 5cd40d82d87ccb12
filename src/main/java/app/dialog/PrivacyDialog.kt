package app.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import app.session.ApiUrls
import app.util.DensityUtil

import com.hjq.shape.view.ShapeButton
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.extension.singleClick
import com.dortalor.tuanpin.ui.activity.WebViewActivity

class PrivacyDialog(private val activity: Activity) :
    Dialog(activity) {
    interface PrivacyListener {
        fun onAgree()
        fun onDisagree()
    }

    /**
     * With no listener set, both buttons do nothing.
     */
    var listener: PrivacyListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        // Neither back nor an outside tap closes it, and this class never dismisses itself;
        // listener callbacks must do it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window?.apply {
            setGravity(Gravity.CENTER)
            // Transparent so only the layout's own background shows.
            setBackgroundDrawableResource(android.R.color.transparent)
            val lp: WindowManager.LayoutParams? = this.attributes
            // 85% of screen width, e.g. 1080px gives 918px.
            lp?.width = (DensityUtil.getScreenWidth(activity) * 0.85f).toInt()
            this.attributes = lp
        }
        val str = StringBuilder()
        str.append("尊敬的用户，在您使用本软件时，我们可能会收集、使用您的部分个人信息，请您使用前仔细阅读")
        str.append("《隐私政策》")
        str.append("，您点击“同意”即视为您接受本隐私协议，我们将按照相关法律法规及本政策来合法使用和保护您的个人信息。")
        val style = SpannableString(str)
            // Offsets come from the literal lengths, so these strings must match the text appended
            // above exactly.
            style.setSpan(PrivacyLinkSpan(), "尊敬的用户，在您使用本软件时，我们可能会收集、使用您的部分个人信息，请您使用前仔细阅读".length, "尊敬的用户，在您使用本软件时，我们可能会收集、使用您的部分个人信息，请您使用前仔细阅读".length + "《隐私政策》".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_desc).apply {
            text = style
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<ShapeButton>(R.id.btn_agree).singleClick {
            listener?.onAgree()
        }
        findViewById<TextView>(R.id.btn_disagree).singleClick { listener?.onDisagree() }
    }

    inner class PrivacyLinkSpan : ClickableSpan(){
        override fun onClick(widget: View) {
            WebViewActivity.startWebView(activity, ApiUrls.privacyPageUrl, "隐私协议")
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Link is drawn in this colour without underline; super keeps the other default link
            // styling.
            ds.color = Color.parseColor("#ea5604")
            ds.isUnderlineText = false
        }
    }
}
