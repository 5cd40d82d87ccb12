/*
 * Builds a dialog with a cancel icon and three buttons: share to a WeChat friend, share to
 * Moments, and save to the album. All of them go through one click handler. Callers fill the share
 * params through setShareContent before the user taps a share button, because the handler passes
 * the current params to JShareInterface as they stand. Share results go to a private listener that
 * only shows toasts, on error or cancel. Saving is marked with the write-storage permission
 * annotation and runs on a background executor, which writes the bitmap field to the album and
 * then dismisses the dialog.
 */
package app.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatActionListener
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.wechat.Wechat
import cn.jiguang.share.wechat.WechatMoments

import com.dortalor.base.BaseDialog
import com.dortalor.base.widget.view.DrawableTextView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.extension.saveToAlbum

import java.util.HashMap

import app.taskimpl.ExecutorFactory

import app.util2.DebugLog

import permission.Permission

import toast.ToastUtils

/**
 * 分享弹窗
 */
class ShareDialog(activity: Activity?) : BaseDialog.Builder<ShareDialog>(activity), View.OnClickListener {

    /**
     * One listener instance is reused for every share call, whichever platform is chosen.
     */
    private var shareListener: PlatActionListener? = ShareActionListener()
    private var shareParams: ShareParams? = null
    private var bitmap: Bitmap? = null
    private var previewBitmap: Bitmap? = null
    private var saveButton: DrawableTextView? = null

    init {
        setContentView(R.layout.dialog_share_layout)
        findViewById<View>(R.id.iv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.dtv_to_friend).setOnClickListener(this)
        findViewById<View>(R.id.dtv_to_circle).setOnClickListener(this)
        val previewButton: AppCompatImageView? = findViewById(R.id.iv_preview)
        saveButton = findViewById(R.id.dtv_to_save)
        saveButton?.setOnClickListener(this)
        val contentView: ConstraintLayout? = findViewById(R.id.cl_share_content)
        val contentImage: AppCompatImageView? = findViewById(R.id.iv_share_content)
    }

    @Permission("android.permission.WRITE_EXTERNAL_STORAGE")
    private fun saveImage() {
        ExecutorFactory.backgroundExecutor().execute { saveImg(this) }
    }

    @SingleClick
    override fun onClick(view: View) {
        // When a preview bitmap is set but the full bitmap is not, every click is ignored, cancel
        // included.
        if (previewBitmap != null && bitmap == null) return
        if (view.id == R.id.dtv_to_circle) {
            JShareInterface.share(WechatMoments.Name, shareParams, shareListener)
            dismiss()
        } else if (view.id == R.id.dtv_to_friend) {
            JShareInterface.share(Wechat.Name, shareParams, shareListener)
            dismiss()
        } else if (view.id == R.id.dtv_to_save) {
            saveImage()
        } else if (view.id == R.id.iv_cancel) dismiss()
    }

    /**
     * Each call builds a fresh ShareParams that replaces any earlier one, and returns the dialog
     * so calls can be chained. Null arguments are passed to the params as given.
     */
    fun setShareContent(title: String?, text: String?, url: String?, bitmap: Bitmap?): ShareDialog {
        shareParams = ShareParams().apply {
            setTitle(title)
        }
        shareParams?.setText(text)
        shareParams?.setShareType(3)
        shareParams?.setUrl(url)
        shareParams?.setImageData(bitmap)
        return this
    }

    private class ShareActionListener : PlatActionListener {
        override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String?, Any?>?) {}
        override fun onError(platform: Platform?, i: Int, errorCode: Int, e: Throwable?) {
            // Error code 40009 gets its own fixed message. Any other error shows the throwable's
            // message, which can be null.
            if (errorCode == 40009) ToastUtils.show("您未安装微信") else ToastUtils.show(e?.message)
        }

        override fun onCancel(platform: Platform?, i: Int) {
            ToastUtils.show("取消分享")
        }
    }

    companion object {
        /**
         * 保存图片
         */
        private fun saveImg(dialog: ShareDialog) {
            // The file is named from the current time in milliseconds, so repeated saves get
            // different names. A null bitmap gives a null uri and the failure toast.
            val uri = dialog.bitmap?.saveToAlbum(dialog.context, "${System.currentTimeMillis()}.jpg")
            DebugLog.infoTagged("dev 保存地址", uri.toString())
            if (uri != null) ToastUtils.show("保存成功") else ToastUtils.show("保存失败")
            dialog.dismiss()
        }
    }
}
