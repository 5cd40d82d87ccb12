/*
 * Shows the signed-in user's invite poster and lets them share it to WeChat or save it to the
 * album. initData fills in the name, the invite code and a QR code for the invite link, then
 * starts the avatar load. Either Glide outcome calls generatePoster, which waits for layout and
 * renders the poster container into bitmaps. One bitmap is kept in posterBitmap for saving, and a
 * scaled copy becomes shareParams for sharing. The share and save buttons rely on these two
 * fields, which stay null until the poster has been drawn.
 */
package com.dortalor.tuanpin.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatActionListener
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.wechat.Wechat
import cn.jiguang.share.wechat.WechatMoments
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.hjq.shape.view.ShapeTextView
import com.shehuan.niv.NiceImageView
import com.dortalor.base.widget.view.DrawableTextView
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.UserEntity
import com.dortalor.tuanpin.extension.saveToAlbum
import com.dortalor.tuanpin.ui.widget.StatusLayout
import app.session.UserSession
import app.session.ApiUrls
import app.util2.ImageUtils
import app.util2.QrCodeUtil
import app.util2.DebugLog
import login.LoginRequired
import permission.Permission
import app.ui.host.StatusHost
import toast.ToastUtils
import app.taskimpl.ExecutorFactory
import org.aspectj.lang.JoinPoint

class InviteActivity : AppActivity(), StatusHost {

    companion object Launcher{
        @LoginRequired
        fun start(context: Context) {
            // No extras are passed, because the screen reads everything it needs from UserSession.
            val intent = Intent(context, InviteActivity::class.java)
            context.startActivity(intent)
        }

        /** What the woven permission aspect runs once the permission is granted (InviteClosure). */
        @JvmStatic
        fun saveInBackground(activity: InviteActivity, joinPoint: JoinPoint) = activity.saveImg()
    }

    /**
     * Assigned only by createShareParams from the scaled poster, so it is null until
     * generatePoster has run.
     */
    private var shareParams: ShareParams? = null
    /**
     * This full-size, black-backed render is what saveImg writes to the album.
     */
    private var posterBitmap : Bitmap? = null

    private val mPlatActionListener: PlatActionListener = object : PlatActionListener {
        override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {
        }

        override fun onError(platform: Platform?, action: Int, errorCode: Int, error: Throwable?) {
            // Error code 40009 gets a fixed message saying WeChat is not installed, and any other
            // error shows the throwable's message.
            if(errorCode == 40009) ToastUtils.show("您未安装微信")
            else ToastUtils.show(error?.message)
        }

        override fun onCancel(platform: Platform?, action: Int) {
            showToast("取消分享")
        }
    }

    private fun generatePoster(){
        val ll = findViewById<ConstraintLayout>(R.id.cl_poster)
        // Drawing waits for a global layout pass, so cl_poster has a real width and height before
        // bitmaps of that size are created.
        ll?.viewTreeObserver?.addOnGlobalLayoutListener (object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the poster is built once per call instead
                // of on every later layout pass.
                findViewById<ConstraintLayout>(R.id.cl_poster)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // 生成bitmap
                val view = findViewById<ConstraintLayout>(R.id.cl_poster)
                // Both bitmaps match the view's current size: bitmap is stored and shared, while
                // mShowBit is only shown in iv_poster.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
                val mShowBit = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)

                // EXACTLY specs pinned to the current size keep the re-measure from changing
                // dimensions, so the layout call below fits the bitmaps.
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        view.width,
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY)
                )
                val cvsBit = Canvas(bitmap)
                cvsBit.drawColor(Color.BLACK)

                val cvsShowBit = Canvas(mShowBit)
                cvsShowBit.drawColor(resources.getColor(R.color.transparent))

                // The view is re-laid out at its current position using the measured size from the
                // previous step, before it is drawn onto both canvases.
                view.layout(view.x.toInt(), view.y.toInt(), view.x.toInt() + view.measuredWidth, view.y.toInt() + view.measuredHeight)
                view.draw(cvsShowBit)
                view.draw(cvsBit)
                view.destroyDrawingCache()
                posterBitmap = bitmap
                // The share image is built from a copy scaled by 0.6, while posterBitmap keeps the
                // full-size render.
                createShareParams(ImageUtils.scaleBitmap(bitmap,0.6F))
                findViewById<ImageView>(R.id.iv_poster).setImageBitmap(mShowBit)
                showComplete()
            }
        }
        )
    }

    // 需要申请文件读写权限
    @Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private fun saveImg(){
        // Saving runs on a background executor, and the result toast is shown from that task.
        ExecutorFactory.backgroundExecutor().execute {
            // The current time in milliseconds names the file, and uri is null either when there
            // is no poster yet or when the save returns null.
            val uri = posterBitmap?.saveToAlbum(this, "${System.currentTimeMillis()}.jpg")
            DebugLog.info("kai 保存地址",uri.toString())
            if (uri != null) {
                ToastUtils.show("保存成功")
            } else {
                ToastUtils.show("保存失败")
            }
        }
    }

    private fun loadUserIcon(user: UserEntity?){
        Glide.with(this)
            .load(user?.userIcon)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .listener(object : RequestListener<Drawable?>{
                // Failure also builds the poster, so a missing avatar does not block sharing, and
                // returning false lets Glide carry on with its normal handling.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    generatePoster()
                    return false
                }

                // Returning false lets Glide put the avatar into iv_head as well, and
                // generatePoster then waits for layout before drawing it.
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    generatePoster()
                    return false
                }

            })
            .into(findViewById<NiceImageView>(R.id.iv_head))
    }

    private fun createShareParams(posterBitmap: Bitmap?) {
        // With no bitmap there is nothing to share, so the screen shows a failure toast and
        // closes.
        if(posterBitmap == null) {
            showToast("海报生成失败")
            finish()
            return
        }
        // 创建shareParams
        shareParams = ShareParams()
        // 设置ShareParams的type
        shareParams!!.shareType = 2
        // 设置ShareParams的imageData属性
        shareParams?.setImageData(posterBitmap)
    }

    @SingleClick
    override fun onClick(view: View?) {
        // The clicked view is matched against each button by looking it up again, and a view that
        // matches none of them does nothing.
        when (view) {
            findViewById<DrawableTextView>(R.id.dtv_wechat_friend)-> {
                JShareInterface.share(Wechat.Name, shareParams, mPlatActionListener)
            }
            findViewById<DrawableTextView>(R.id.dtv_wechat_circle)-> {
                JShareInterface.share(WechatMoments.Name, shareParams, mPlatActionListener)
            }
            findViewById<DrawableTextView>(R.id.dtv_save)-> {
                saveImg()
            }
        }
    }

    override fun getStatusLayout(): StatusLayout {
        return findViewById(R.id.layout_status)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite
    }

    override fun initView() {

    }

    override fun initData() {
        val user = UserSession.user
        findViewById<TextView>(R.id.tv_userName).text = UserSession.userName
        // A null user puts the text "null" into the template, because Kotlin string templates
        // render null that way.
        findViewById<ShapeTextView>(R.id.tv_inviteCode).text = "邀请码：${user?.userCode}"
        // For a user code of AB12, the link is ApiUrls.h5Home followed by ?invitationCode=AB12,
        // and this link is encoded as the QR image.
        val createUrl = ApiUrls.h5Home + "?invitationCode=${user?.userCode}"
        val qrCode = QrCodeUtil.createQrCode(createUrl)
        findViewById<AppCompatImageView>(R.id.iv_qrCode).setImageBitmap(qrCode)
        // The avatar load has to come after the text and QR views are filled, because its callback
        // renders the whole poster.
        loadUserIcon(user)
        setOnClickListener(
            findViewById<DrawableTextView>(R.id.dtv_wechat_friend),
            findViewById<DrawableTextView>(R.id.dtv_wechat_circle),
            findViewById<DrawableTextView>(R.id.dtv_save),
        )
    }

}
