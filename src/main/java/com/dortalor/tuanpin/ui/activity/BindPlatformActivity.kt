/*
 * Lets the logged-in user bind a WeChat Pay or Alipay payout account, chosen by the "PLATFORM"
 * intent extra. The user requests a verification code for their session phone number, picks an
 * image that is cropped and decoded, and enters a real name. The decoded bitmap becomes a Base64
 * string in qrCodeText, and a file name is stored in uploadFileName. Submitting sends code, name,
 * image text and file name through BindPlatformVM. Replies arrive through LiveData registered in
 * observeViewModel, and a successful bind updates UserSession and closes the screen.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.RequestListener
import com.hjq.bar.TitleBar
import com.dortalor.base.widget.view.CountdownView
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.enums.VerifyCodeGetEnum
import com.dortalor.tuanpin.other.ContentUriFile
import com.dortalor.tuanpin.viewmodel.BindPlatformVM
import app.session.UserSession
import app.util.BitmapEncoder
import app.util.MediaUtils
import app.util2.CommonUtils
import com.bumptech.glide.load.engine.GlideException as LoadException
import com.bumptech.glide.request.target.Target as GlideTarget
import java.io.File
import java.net.URI
import java.net.URISyntaxException

class BindPlatformActivity : AppActivity() {
    private val viewModel: BindPlatformVM by lazy {
        ViewModelProvider(
            this,
        ).get(BindPlatformVM::class.java)
    }
    /**
     * Only the exact value "WE_CHAT_PAY" selects the WeChat path everywhere in this class; any
     * other string follows the Alipay branches.
     */
    private var platform: String = "WE_CHAT_PAY"
    /**
     * Holds the Base64 text of the decoded image, and stays null until loadQrImage has run, so
     * commit rejects the form before an image is chosen.
     */
    private var qrCodeText: String? = null
    /**
     * Derived by MediaUtils.getSecondSegment from the picked or cropped file's name, and must also
     * be non-blank for commit to proceed.
     */
    private var uploadFileName: String? = null

    companion object {
        /**
         * The type is stored under "PLATFORM", the same key initView reads back.
         */
        fun start(context: Context, type: String) {
            val intent = Intent(context, BindPlatformActivity::class.java).apply {
                putExtra("PLATFORM", type)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_bind_platform

    override fun initView() {
        // A missing extra falls back to the WeChat texts rather than failing.
        platform = intent.getStringExtra("PLATFORM") ?: "WE_CHAT_PAY"
        if ("WE_CHAT_PAY" == platform) {
            findViewById<TitleBar>(R.id.titleBar).setTitle("绑定微信")
            findViewById<TextView>(R.id.tv_title2).text = "第二步：上传微信收款二维码"
            findViewById<TextView>(R.id.tv_title3).text = "第三步：填写微信认证的真实姓名"
        } else {
            findViewById<TitleBar>(R.id.titleBar).setTitle("绑定支付宝")
            findViewById<TextView>(R.id.tv_title2).text = "第二步：上传支付宝收款二维码"
            findViewById<TextView>(R.id.tv_title3).text = "第三步：填写支付宝认证的真实姓名"
        }
        findViewById<TextView>(R.id.tv_user_phoneNumber).text = UserSession.user?.userPhone
        // All three views go to onClick, which tells them apart by comparing view identity.
        setOnClickListener(
            findViewById(R.id.ll_upload),
            findViewById(R.id.btn_commit),
            findViewById(R.id.cv_countdown),
        )
    }

    override fun observeViewModel() {
        // The countdown starts only after the code request answers, not when the view is tapped,
        // so a failed request leaves it idle and retappable.
        viewModel.phoneResult.observe(this) { result ->
            dismissLoadingDialog()
            findViewById<CountdownView>(R.id.cv_countdown).start()
            result.msg?.let { showToast(it) }
        }
        // On success the matching binding flag is set on the session user, and that same object is
        // assigned back to UserSession.user before finishing; with a null user, no flag is set,
        // null is assigned and the screen still closes.
        viewModel.resultData.observe(this) { result: ApiResult ->
            dismissLoadingDialog()
            showToast(result.msg)
            UserSession.user.also { _user ->
                if ("WE_CHAT_PAY" == platform) {
                    _user?.bandingWxPay = true
                } else {
                    _user?.bandingAliPay = true
                }
            }.also {
                UserSession.user = it
                finish()
            }
        }
        // Errors only hide the dialog and show the message, so the form keeps its values for
        // another try.
        viewModel.generalError.observe(this) {
            dismissLoadingDialog()
            showToast(it.errorMessage)
        }
    }

    @SingleClick
    override fun onClick(view: View?) {
        if (view == findViewById<CountdownView>(R.id.cv_countdown)) {
            // A number that fails CommonUtils.isPhoneNumber, including a null session user, is
            // treated as an expired login: open login, toast, close this screen.
            if (CommonUtils.isPhoneNumber(UserSession.user?.userPhone)) {
                showLoadingDialog()
                if ("WE_CHAT_PAY" == platform) {
                    // The code-purpose name sent differs per platform, WECHAT versus ALIPAY
                    // withdraw.
                    viewModel.sendVerifyCode(UserSession.user?.userPhone, VerifyCodeGetEnum.MOD_WECHAT_WITHDRAW.name)
                } else {
                    viewModel.sendVerifyCode(UserSession.user?.userPhone, VerifyCodeGetEnum.MOD_ALIPAY_WITHDRAW.name)
                }
                return
            }
            LoginActivity.start(this@BindPlatformActivity)
            showToast("信息过期，请重新登录")
            finish()
        } else if (view == findViewById<LinearLayout>(R.id.ll_upload)) {
            ImageSelectActivity.start(this, object : ImageSelectActivity.ImageSelectCallback {
                override fun onSelected(data: List<String>?) {
                    // Only the first selected path is used, and a null list does nothing.
                    data?.get(0)?.let {
                        File(it).also {
                            startCrop(it)
                        }
                    }
                }
            })
        } else if (view == findViewById<Button>(R.id.btn_commit)) {
            // Checks run in order: code, then uploaded image, then name; the first failure shakes
            // its field, toasts and stops.
            if (findViewById<RegexEditText>(R.id.et_code).text.toString().isBlank()) {
                findViewById<RegexEditText>(R.id.et_code).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
                showToast("请输入验证码")
                return
            }
            if (qrCodeText.isNullOrBlank() || uploadFileName.isNullOrBlank()) {
                findViewById<LinearLayout>(R.id.ll_upload).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
                showToast("请上传收款码")
                return
            }
            if (findViewById<RegexEditText>(R.id.et_name).text.toString().isBlank()) {
                findViewById<RegexEditText>(R.id.et_name).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
                showToast("请输入真实姓名")
                return
            }
            showLoadingDialog()
            if ("WE_CHAT_PAY" == platform) {
                viewModel.bindWeChat(
                    findViewById<RegexEditText>(R.id.et_code).text.toString(),
                    findViewById<RegexEditText>(R.id.et_name).text.toString(), qrCodeText, uploadFileName
                )
            } else {
                viewModel.bindAliPay(
                    findViewById<RegexEditText>(R.id.et_code).text.toString(),
                    findViewById<RegexEditText>(R.id.et_name).text.toString(), qrCodeText, uploadFileName
                )
            }
        }
    }

    private fun loadQrImage(file: File, deleteAfterLoad: Boolean) {
        var _resource: Uri
        if (file is ContentUriFile) {
            _resource = file.uri
            uploadFileName = MediaUtils.getSecondSegment(file.displayName)
        } else {
            _resource = Uri.fromFile(file)
            uploadFileName = MediaUtils.getSecondSegment(file.name)
        }
        val bitmap = MediaUtils.decodeSampledBitmap(this, _resource)

        qrCodeText = BitmapEncoder.encodeToBase64(bitmap)
        //使用Glide的监听机制
        Glide.with(this@BindPlatformActivity)
            .load(bitmap)
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: LoadException?,
                    model: Any?,
                    target: GlideTarget<Drawable?>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // 加载失败：可以在这里处理图片加载失败的情况
                    if (deleteAfterLoad) file.delete()

                    // Returning false lets Glide go on with its default handling of the failed
                    // load.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: GlideTarget<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // 加载成功：可以在这里处理图片加载成功的情况
                    //清楚缓存文件
                    if (deleteAfterLoad) file.delete()
                    // Returning false lets Glide put the drawable into iv_code itself.
                    return false
                }
            })
            .into(findViewById<AppCompatImageView>(R.id.iv_code))
    }

    private fun startCrop(file: File) {
        ImageCropActivity.start(
            this,
            file,
            1,
            1,
            object : ImageCropActivity.CropCallback {
                // On Android Q and later the result uri is wrapped in ContentUriFile with the
                // crop's deleteAfterLoad value. Older versions parse the uri string with
                // java.net.URI, and fall back to using the raw string as a path if parsing throws.
                override fun onSucceed(resultUri: Uri, deleteAfterLoad: String?) {
                    resultUri.let { uri ->
                        // 直接处理 ContentUri
                        val file = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentUriFile(activity, uri, deleteAfterLoad)
                        } else {
                            try {
                                File(URI(uri.toString()))
                            } catch (e: URISyntaxException) {
                                e.printStackTrace()
                                File(uri.toString())
                            }
                        }
                        // 加载裁剪后的图片
                        loadQrImage(file, true)
                    }
                }

                override fun onError(errorMessage: String?) {
                    // 如果裁剪失败，使用原始File
                    loadQrImage(file, false)
                }
            }
        )
    }

}
