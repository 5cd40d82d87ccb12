/*
 * Lets a signed-in user write a complaint of up to 800 characters, attach one image and submit it
 * with a name and contact details. Tapping the image starts image selection, and the first picked
 * path goes to cropping. The cropped file (or the original, if cropping fails) is decoded and
 * Base64-encoded into iconHash, its suffix goes into iconSuffix, and it is shown in the same image
 * view. Submitting checks the three text fields, shows a loading dialog and calls
 * ComplainVM.submitComplain. The observers set up in observeViewModel then close that dialog,
 * toast the message and, on success, finish the screen.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.RequestListener
import com.hjq.bar.TitleBar
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.ApiResult
import com.dortalor.tuanpin.entity.DataResult
import com.dortalor.tuanpin.other.ContentUriFile
import com.dortalor.tuanpin.viewmodel.ComplainVM
import aop.CheckLogin
import app.util.BitmapEncoder
import app.util.MediaUtils
import toast.Logger
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import java.io.File
import java.net.URI
import java.net.URISyntaxException

/**
 * iconSuffix and iconHash stay null until setIconFile runs, and are passed unchanged to
 * submitComplain, so a complaint sent without an image carries nulls for both.
 */
class ComplainActivity : AppActivity() {
    /** 最大允许输入文字 */
    private val maxWords: Int = 800

    /** 当前 Icon Suffix */
    private var iconSuffix: String? = null

    /** 当前 Icon 编码数据 */
    private var iconHash: String? = null

    private val viewModel by lazy { ViewModelProvider(this)[ComplainVM::class.java] }

    override fun getLayoutId(): Int {
        return R.layout.activity_complain
    }

    override fun initViews() {
        setOnClickListener(
            findViewById<TitleBar>(R.id.titleBar).rightView,
            findViewById<AppCompatImageView>(R.id.iv_upload),
            findViewById<SubmitButton>(R.id.btn_commit))

        // Keeps the live counter in tv_num_words up to date and trims the input once it goes past
        // maxWords.
        findViewById<RegexEditText>(R.id.et_reason).addTextChangedListener(object : TextWatcher {
            private var previousText: CharSequence? = null
            private var selectionStart: Int = 0
            private var selectionEnd: Int = 0
            private var remainingCount: Int = 0

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Remembers the text after each change so afterTextChanged can check its length.
                previousText = s
            }

            override fun afterTextChanged(s: Editable?) {
                remainingCount = maxWords - (s?.length ?: 0)
                // The counter shows the current length, since maxWords - remainingCount equals
                // s.length; for example, 120 typed characters give remainingCount 680 and the text
                // "120/800字".
                findViewById<TextView>(R.id.tv_num_words).text =
                    "${maxWords - remainingCount}/${maxWords}字"

                selectionStart = findViewById<RegexEditText>(R.id.et_reason).selectionStart
                selectionEnd = findViewById<RegexEditText>(R.id.et_reason).selectionEnd

                //检测字符长度
                if ((previousText?.length ?: 0) > maxWords) {
                    // Removes the text from just before the selection start to the selection end,
                    // then writes the text back and puts the cursor at the saved end position.
                    s?.delete(selectionStart - 1, selectionEnd)

                    val tempSelection = selectionEnd
                    findViewById<RegexEditText>(R.id.et_reason).setText(s)
                    findViewById<RegexEditText>(R.id.et_reason).setSelection(tempSelection)
                }

            }
        })

    }

    override fun observeViewModel() {
        viewModel.apiResultLiveData.observe(this) { result -> handleResult(result) }
        viewModel.generalError.observe(this) { error -> handleError(error) }
    }

    private fun handleResult(result: ApiResult) {
        dismissLoadingDialog()
        showToast(result.msg)
        // Any API result closes the screen, whatever its message says.
        finish()
    }

    private fun handleError(error: DataResult.Error) {
        dismissLoadingDialog()
        showToast(error.errorMessage)
    }


    @SingleClick
    override fun onClick(view: View?) {
        when (view) {
            findViewById<TitleBar>(R.id.titleBar).rightView -> {
                ComplainHistoryActivity.start(this)
            }

            findViewById<AppCompatImageView>(R.id.iv_upload) -> {
                ImageSelectActivity.start(
                    this,
                    IconSelectCallback(this)
                )
            }

            // Fields are checked in the order reason, name, contact; the first one that is blank
            // (empty or whitespace only) shows its toast and stops the submit.
            findViewById<SubmitButton>(R.id.btn_commit) -> {
                if (findViewById<RegexEditText>(R.id.et_reason).text.toString().isBlank()) {
                    showToast("请填写反馈意见")
                    return
                }

                if (findViewById<RegexEditText>(R.id.et_name).text.toString().isBlank()) {
                    showToast("请填写姓名")
                    return
                }

                if (findViewById<RegexEditText>(R.id.et_contact).text.toString().isBlank()) {
                    showToast("请填写联系方式")
                    return
                }

                // The dialog stays up until handleResult or handleError dismisses it.
                showLoadingDialog()
                viewModel.submitComplain(
                    findViewById<RegexEditText>(R.id.et_reason).text.toString(),
                    iconHash,
                    iconSuffix,
                    findViewById<RegexEditText>(R.id.et_name).text.toString(),
                    findViewById<RegexEditText>(R.id.et_contact).text.toString(),
                )
            }

        }
    }

    private fun cropImage(file: File) {
        ImageCropActivity.start(
            this,
            file,
            object : ImageCropActivity.CropCallback {
                override fun onSucceed(fileUri: Uri, uriPath: String?) {
                    // Android 10 and above keep the content Uri wrapped in a ContentUriFile. Older
                    // versions turn the Uri into a File through java.net.URI, and fall back to
                    // using the raw Uri string as a path when it is not a valid URI.
                    val resultFile: File?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // 处理 Android 10 及以上
                        resultFile = ContentUriFile(activity, fileUri, uriPath)
                    } else {
                        // 处理 Android 10 以下
                        resultFile =
                            try {
                                File(URI(fileUri.toString()))
                            } catch (e: URISyntaxException) {
                                e.printStackTrace()
                                File(fileUri.toString())
                            }
                    }
                    // Passing true means the cropped copy is deleted once Glide has finished
                    // loading it.
                    setIconFile(resultFile, true)
                }

                override fun onError(details: String?) {
                    // If cropping fails, the original picked file is shown instead, and passing
                    // false leaves it on disk.
                    setIconFile(file, false)
                }
            }
        )
    }

    private fun setIconFile(file: File?, autoRelease: Boolean) {
        val fileUri: Uri
        // A ContentUriFile supplies its own Uri and display name; any other File is turned into a
        // file-scheme Uri and uses its own name.
        if (file is ContentUriFile) {
            // 获取文件的 Uri
            fileUri = file.uri
            Logger.tag("zed fileUri").debug(fileUri.toString())
            iconSuffix = MediaUtils.getSecondSegment(file.displayName)
        } else {
            fileUri = Uri.fromFile(file)
            Logger.tag("zed fileUri").debug(fileUri.toString())
            iconSuffix = MediaUtils.getSecondSegment(file?.name)
        }

        Logger.tag("zed updateIconSuffix").debug(iconSuffix)
        // 解码图片
        val bitmap: Bitmap? = MediaUtils.decodeSampledBitmap(this, fileUri)
        // The bitmap is encoded before Glide runs, so iconHash is set even if displaying the image
        // later fails.
        iconHash = BitmapEncoder.encodeToBase64(bitmap)
        // Glide loads the decoded bitmap rather than the file, so deleting the file in
        // IconLoadListener does not affect what is shown.
        Glide.with(this)
            .load(bitmap)
            .addListener(IconLoadListener(autoRelease, file))
            .into(findViewById<AppCompatImageView>(R.id.iv_upload))
    }

    /**
     * When deleteFile is true, deletes the file after Glide's load attempt, whether the load
     * succeeds or fails.
     */
    class IconLoadListener(
        private val deleteFile: Boolean,
        private val file: File?
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            if (deleteFile) {
                file?.delete()
            }
            // Returning false lets Glide carry on with its default handling of the target.
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            if (deleteFile) {
                file?.delete()
            }
            return false
        }
    }

    class IconSelectCallback(activity: ComplainActivity) :
        ImageSelectActivity.ImageSelectCallback {
        // 当前 Activity
        private val activity: ComplainActivity

        init {
            this.activity = activity
        }

        /**
         * Only the first selected path is used; a null list or a null first entry does nothing.
         */
        override fun onSelected(data: List<String>?) {
            // 裁剪图片
            if (data?.get(0) != null) activity.cropImage(File(data[0]))
        }
    }

    companion object {
        @CheckLogin
        fun start(context: Context) {
            context.startActivity(Intent(context, ComplainActivity::class.java))
        }

    }
}
