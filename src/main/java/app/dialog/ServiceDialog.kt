/*
 * Shows a dialog with a customer-service QR code and lets the user save that image to the album.
 * show() fetches the image URL on an IO coroutine, then loads it with Glide on the main thread.
 * The dialog itself becomes visible only once the bitmap is ready. The alive flag and the job tie
 * any late callbacks to dismiss(). The confirm button passes the stored bitmap to a background
 * save, guarded by the permission annotation.
 */
package app.dialog

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.ServiceQrEntity
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.saveToAlbum
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.utils.JsonParser
import app.taskimpl.ExecutorFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.data.ApiRequester
import app.network.HttpHelper
import app.session.ApiUrls
import app.util2.DebugLog
import app.util2.TextFormatter
import toast.ToastUtils
import permission.Permission
import org.aspectj.lang.JoinPoint

@Suppress("SpellCheckingInspection")
class ServiceDialog(private val hostContext: Context?) : BaseDialog2<ServiceDialog?>(hostContext), View.OnClickListener {

    private val loadingView: LottieAnimationView
    private val qrCodeView: AppCompatImageView

    /**
     * Cleared by dismiss(); read only in onLoadFailed, so a failure that arrives after dismissal
     * shows no toast.
     */
    private var alive = true
    private var job: Job? = null
    /**
     * Set only in onResourceReady and never cleared, so it stays available to onClick after
     * dismiss().
     */
    private var qrBitmap: Bitmap? = null

    init {
        setContentView(R.layout.dialog_service)
        loadingView = findViewById(R.id.lav_loading)
        qrCodeView = findViewById(R.id.iv_qrCode)

        setTitle("扫微信二维码添加客服")
        setConfirmText("下载")
    }

    /**
     * Cancelling the job stops a pending request or parse, but a Glide load already handed to the
     * image view is not cancelled here.
     */
    override fun dismiss() {
        alive = false
        job?.cancel()
        super.dismiss()
    }

    override fun show() {
        val activity = this.activity

        if (activity is AppActivity) activity.showLoadingDialog()

        if (activity == null || activity.isFinishing || activity.isDestroyed) return

        if (!isCreated) {
            create()
        }

        // Prevents a second request while the dialog is visible.
        if (isShowing) return
        job = CoroutineScope(Dispatchers.IO).launch {
            val result = requestQrCode()
            val res = JsonParser.fromJson(result, ServiceQrEntity::class.java)
            // A null parse result makes res?.code null, so it falls into the else branch just like
            // a wrong code or a non-URL data value.
            if (res?.code == "00000" && TextFormatter.isUrl(res.data)) {
                withContext(Dispatchers.Main) {
                    // If the dialog has no context, nothing is loaded, and the host's loading
                    // dialog is closed in the run branch instead.
                    context?.let { cxt ->
                        Glide.with(cxt)
                            .asBitmap()
                            .load(res.data)
                            .listener(object : RequestListener<Bitmap?> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap?>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    if (alive) ToastUtils.show("客服繁忙，请稍后重试")
                                    dismiss()
                                    if (activity is AppActivity) activity.dismissLoadingDialog()
                                    // Returning false lets Glide go on to notify the target as
                                    // usual.
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Bitmap?,
                                    model: Any?,
                                    target: Target<Bitmap?>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // The dialog is first shown here, after the image has arrived,
                                    // and not in show() itself.
                                    getDialog().show()
                                    loadingView.gone()
                                    qrCodeView.visible()
                                    qrBitmap = resource
                                    if (activity is AppActivity) activity.dismissLoadingDialog()
                                    // Returning false lets Glide put the bitmap into qrCodeView
                                    // itself; this listener only records it.
                                    return false
                                }
                            })
                            .into(qrCodeView)
                    } ?: run {
                        if (activity is AppActivity) activity.dismissLoadingDialog()
                        dismiss()
                    }
                }

            } else {
                withContext(Dispatchers.Main) {
                    if (activity is AppActivity) activity.dismissLoadingDialog()
                    ToastUtils.show("客服繁忙，请稍后重试")
                    dismiss()
                }
            }
        }

    }

    @SingleClick
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_close -> dismiss()
            // dismiss() runs first, but the click can still save because qrBitmap is kept after
            // dismissal.
            R.id.tv_confirm -> {
                dismiss()
                if (qrBitmap == null) {
                    ToastUtils.show("二维码加载中，请稍候")
                    return
                }
                saveImage()
            }
        }
    }

    @Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private fun saveImage() {
        // Writing to the album runs off the main thread.
        ExecutorFactory.backgroundExecutor().execute { saveQrToAlbum() }
    }

    private fun saveQrToAlbum() {
        // Throws if hostContext is null. The file is named after the current millisecond time, so
        // saves made in different milliseconds get different names.
        val uri = qrBitmap?.saveToAlbum(hostContext!!, "${System.currentTimeMillis()}.jpg")
        DebugLog.infoTagged("alex 保存地址", uri.toString())
        // A null uri covers both a missing bitmap and a failed save, so both show the failure
        // toast.
        if (uri != null) {
            ToastUtils.show("下载成功")
        } else {
            ToastUtils.show("下载失败")
        }
    }

    /**
     * Returns the raw response text, which show() then parses as ServiceQrEntity.
     */
    private suspend fun requestQrCode() = ApiRequester.requestString { HttpHelper.getPath(ApiUrls.csQrCodeUrl) }

    /**
     * Calls the private saveImage on the given dialog and ignores joinPoint.
     */
    companion object {
        /** What the woven permission aspect runs once the permission is granted (ClickClosure). */
        @JvmStatic
        fun saveImageAsync(dialog: ServiceDialog, joinPoint: JoinPoint) = dialog.saveImage()
    }
}
