/*
 * Lets the user edit nickname, avatar, gender and birthday, and submits the edits through
 * PersonalVM. Five nullable fields hold the pending edits. The text watcher, the gender dialog,
 * the date dialog and the image select, crop and showAvatar path each set one field and then call
 * updateSaveButton, which enables the title bar's right view while any field is non-blank.
 * Clicking that view passes all five fields to updateInfo. When userResult emits, the fields are
 * cleared and the button is disabled again.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.RequestListener
import com.hjq.bar.TitleBar
import com.shehuan.niv.NiceImageView
import com.dortalor.base.BaseDialog
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.base.widget.view.SettingBar
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.UserEntity
import com.dortalor.tuanpin.entity.enums.SexEnum
import com.dortalor.tuanpin.other.ContentUriFile
import com.dortalor.tuanpin.viewmodel.PersonalVM
import app.dialog.DateDialogBuilder
import dialog.OptionDialogBuilder
import app.dialog.ValueCallback
import com.bumptech.glide.load.engine.GlideException
import aop.CheckLogin
import app.session.UserSession
import com.bumptech.glide.request.target.Target
import toast.Logger
import app.util.BitmapEncoder
import app.util.MediaUtils
import app.util2.DebugLog
import app.util2.ImageUtils
import java.io.File
import java.net.URI
import java.net.URISyntaxException

/**
 * describe： 修改个人信息
 */
class PersonalActivity : AppActivity() {
    /**
     * Pending edits, where null means unchanged. All five go to updateInfo as they are, so
     * untouched fields are sent as null.
     */
    private var userName: String? = null
    private var avatarBase64: String? = null
    private var iconSuffix: String? = null
    private var gender: String? = null
    private var birthday: String? = null

    /**
     * Created on first access and scoped to this activity through ViewModelProvider.
     */
    private val viewModel: PersonalVM by lazy { ViewModelProvider(this)[PersonalVM::class.java] }

    //获取用户信息
    private val user: UserEntity? = UserSession.user

    // 昵称最大长度
    private val maxNameLength = 6

    override fun getLayoutId(): Int {
        return R.layout.activity_person_data
    }

    override fun observeViewModel() {
        // A result clears every pending edit, so the save button goes back to disabled while the
        // views keep showing the new values.
        viewModel.userResult.observe(this) {
            showToast(it.msg)
            userName = null
            avatarBase64 = null
            iconSuffix = null
            gender = null
            birthday = null
            updateSaveButton()
        }
        viewModel.generalError.observe(this) { showToast(it.errorMessage) }
    }

    override fun initViews() {
        // The final updateSaveButton in this method leaves the save view disabled at start, since
        // nothing has been edited yet.
        setOnClickListener(findViewById<TitleBar>(R.id.titleBar).rightView, findViewById<SettingBar>(R.id.sb_person_data_gender), findViewById<SettingBar>(R.id.fl_person_data_avatar), findViewById<SettingBar>(R.id.sb_person_data_birthday))
        // Runs before the watcher is attached, so filling in the current nickname is not recorded
        // as an edit.
        showUserInfo()
        findViewById<RegexEditText>(R.id.et_userName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Example: pasting 8 characters keeps the first 6. The setText call fires
                // afterTextChanged again with length 6, which takes the else branch. The cursor is
                // then moved to position 6, the end.
                if ((s?.length ?: 0) > maxNameLength) {
                    val content = s?.subSequence(0, maxNameLength)
                    findViewById<RegexEditText>(R.id.et_userName).setText(content)
                    userName = content?.toString()
                    Selection.setSelection(findViewById<RegexEditText>(R.id.et_userName).text, maxNameLength)
                } else {
                    // Clearing the field stores an empty string, which updateSaveButton treats as
                    // no change.
                    userName = s?.toString()
                }
                updateSaveButton()
            }
        })
        updateSaveButton()
    }

    @SingleClick
    override fun onClick(view: View?) {
        // Each branch matches the clicked view by identity against a fresh findViewById lookup of
        // one registered view.
        if (view == findViewById<SettingBar>(R.id.fl_person_data_avatar)) {
            findViewById<RegexEditText>(R.id.et_userName).clearFocus()
            ImageSelectActivity.start(this, object : ImageSelectActivity.OnPhotoSelectListener {
                override fun onSelected(data: List<String>?) {
                    // 裁剪头像
                    if (data?.get(0) != null) cropAvatar(File(data.get(0)))
                }
            })
        } else if (view == findViewById<SettingBar>(R.id.sb_person_data_gender)) {
            // 清除输入框焦点
            findViewById<RegexEditText>(R.id.et_userName).clearFocus()
            val list = ArrayList<String>()
            list.add("男")
            list.add("女")
            OptionDialogBuilder(this, list)
                    .setTitle("性别选择")
                    .setListener(object : ValueCallback {
                        override fun onValueChanged(value: Int?) {
                            // Index 0 maps to MAN and any other value maps to WOMAN. The enum
                            // name, not the label, is what gets submitted.
                            gender = if (value == 0) {
                                SexEnum.MAN.name
                            } else SexEnum.WOMAN.name
                            // 刷新提交按钮的状态
                            updateSaveButton()
                            findViewById<SettingBar>(R.id.sb_person_data_gender).setRightText(list[value ?: 0])
                        }
                    })
                    .show()
        } else if (view == findViewById<SettingBar>(R.id.sb_person_data_birthday)) {
            // 清除输入框焦点
            findViewById<RegexEditText>(R.id.et_userName).clearFocus()
            DateDialogBuilder(this)
                    .setTitle("选择生日")
                    .setListener { dialog: BaseDialog?, year: String?, month: String?, day: String? ->
                        val date = "$year-$month-$day"
                        findViewById<SettingBar>(R.id.sb_person_data_birthday).setRightText(date)
                        birthday = date
                        updateSaveButton()
                    }
                    .show()
        } else if (view == findViewById<TitleBar>(R.id.titleBar).rightView) {
            // Sends all five fields together, including any that are still null.
            viewModel.updateInfo(userName, avatarBase64, iconSuffix, gender, birthday)
        }
    }

    /**
     * 显示用户信息
     */
    private fun showUserInfo() {
        val iv_head = findViewById<NiceImageView>(R.id.iv_head)
        ImageUtils.loadImage(this, iv_head, user?.userIcon)
        findViewById<TextView>(R.id.tv_id).text = user?.userCode
        //获取的昵称
        findViewById<RegexEditText>(R.id.et_userName).setText(UserSession.userName)
        val sb_person_data_gender = findViewById<SettingBar>(R.id.sb_person_data_gender)
        // Compares userSex with the enum names. Any other value, including null, shows the unknown
        // label.
        val sex = if (SexEnum.MAN.name == user?.userSex) {
            "男"
        } else if (SexEnum.WOMAN.name == user?.userSex) {
            "女"
        } else {
            "未知"
        }
        sb_person_data_gender.setRightText(sex)
        val sb_person_data_birthday = findViewById<SettingBar>(R.id.sb_person_data_birthday)
        sb_person_data_birthday.setRightText(user?.userBir)
    }

    /**
     * 更新保存按钮状态：有任一修改项时可点击
     */
    private fun updateSaveButton() {
        // Every field must be null or blank for the button to be disabled. Setting any one of them
        // enables it.
        if (userName.isNullOrBlank() && avatarBase64.isNullOrBlank() && iconSuffix.isNullOrBlank() && gender.isNullOrBlank() && birthday.isNullOrBlank()) {
            findViewById<TitleBar>(R.id.titleBar).rightView.setTextColor(resources.getColor(R.color.save_text_disabled))
            findViewById<TitleBar>(R.id.titleBar).rightView.isClickable = false
        } else {
            findViewById<TitleBar>(R.id.titleBar).rightView.isClickable = true
            findViewById<TitleBar>(R.id.titleBar).rightView.setTextColor(resources.getColor(R.color.save_text_enabled))
        }
    }

    /**
     * 显示头像
     */
    private fun showAvatar(file: File?, deleteFile: Boolean) {
        // A ContentUriFile, the Android 10+ crop result, supplies its content Uri and display
        // name. A plain File is turned into a file Uri and uses its own name. In both cases
        // iconSuffix comes from MediaUtils.getSecondSegment of that name.
        val imageUri = if (file is ContentUriFile) {
            file.uri.let {
                Logger.tag("heng fileUri").info(it.toString())
                iconSuffix = MediaUtils.getSecondSegment(file.displayName)
                it
            }
        } else {
            Uri.fromFile(file).let {
                Logger.tag("heng fileUri").info(it.toString())
                iconSuffix = MediaUtils.getSecondSegment(file?.name)
                it
            }
        }
        Logger.tag("heng updateIconSuffix").info(iconSuffix)
        // 获取头像图片
        val bitmap = MediaUtils.decodeSampledBitmap(this, imageUri)
        // 生成头像的Base64数据
        avatarBase64 = BitmapEncoder.encodeToBase64(bitmap)
        // 加载头像
        Glide.with(this)
                .load(bitmap)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                        // deleteFile is true only for crop output, so the user's original picked
                        // image is never removed. Returning false in both callbacks leaves Glide's
                        // default handling of the target in place.
                        if (deleteFile) {
                            file?.delete()
                        }
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        if (deleteFile) {
                            file?.delete()
                        }
                        return false
                    }
                })
                .into(findViewById<NiceImageView>(R.id.iv_head))
        updateSaveButton()
    }

    /**
     * 裁剪头像
     */
    private fun cropAvatar(file: File) {
        ImageCropActivity.start(this, file, 1, 1, object : ImageCropActivity.CropCallback {
            override fun onSucceed(fileUri: Uri, displayName: String?) {
                // On Android 10 and above, the result Uri is wrapped in a ContentUriFile. Below
                // that, the Uri string is parsed as a file URI. If the syntax is invalid, the raw
                // string is used as a path instead.
                val cropFile: File = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10 及以上通过 Uri 访问裁剪结果
                    ContentUriFile(activity, fileUri, displayName)
                } else {
                    try {
                        File(URI(fileUri.toString()))
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                        File(fileUri.toString())
                    }
                }
                showAvatar(cropFile, true)
            }

            override fun onError(error: String?) {
                // If cropping fails, the uncropped picked file is shown and encoded, and it is
                // kept.
                showAvatar(file, false)
                DebugLog.error(error)
            }
        })
    }

    companion object {
        @CheckLogin
        fun start(context: Context) {
            // Passes no extras, because the screen reads everything it shows from UserSession.
            context.startActivity(Intent(context, PersonalActivity::class.java))
        }
    }
}
