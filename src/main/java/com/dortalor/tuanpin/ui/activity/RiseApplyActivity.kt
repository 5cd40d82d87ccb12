/*
 * Runs an application form where the user picks one of three identity types, fills in text fields
 * and attaches one document photo, then submits everything through DispenseVM.applyRise. The photo
 * goes from ImageSelectActivity to ImageCropActivity to uploadIcon, which fills iconBase64 and
 * updateIconSuffix. The commit click reads those two fields and selectedType, which the radio
 * buttons set. The observers registered in observeViewModel end the loading state that the commit
 * click starts.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dortalor.base.widget.view.RegexEditText
import com.dortalor.base.widget.view.SubmitButton
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.other.ContentUriFile
import com.dortalor.tuanpin.viewmodel.DispenseVM

import app.session.UserSession
import app.util.BitmapEncoder
import app.util.MediaUtils
import login.LoginRequired
import toast.Logger

import java.io.File
import java.net.URI
import java.net.URISyntaxException

class RiseApplyActivity : AppActivity() {

  companion object {
    /**
     * Launches the screen with a plain intent carrying no extras.
     */
    @LoginRequired
    fun start(context: Context) {
      context.startActivity(Intent(context, RiseApplyActivity::class.java))
    }
  }

  /**
   * These three strings are the only values selectedType takes, and applyRise receives it as its
   * type argument.
   */
  private val individualType = "INDIVIDUAL"

  private val individualBusinessType = "INDIVIDUAL_BUSINESS"

  private val enterpriseType = "ENTERPRISE"

  /**
   * Starts as the individual type to match btn_value1, which initViews selects at startup.
   */
  private var selectedType = individualType

  /**
   * Created on first use and scoped to this activity through ViewModelProvider, so both observers
   * and applyRise work on the same instance.
   */
  private val dispenseVM by lazy {
    ViewModelProvider(this)[DispenseVM::class.java]
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_riseapply
  }

  override fun initViews() {
    val user = UserSession.user
    // A null user, a null role or a non-numeric role gives null, and the role header is left as
    // the layout defines it.
    val role = user?.userRole?.toIntOrNull()
    if (role != null) {
      // The role is shifted by one, so role "0" hits case 1 and "3" hits case 4. A role such as
      // "4" or "-1" gives null, and no header is shown.
      val name = when (role + 1) {
        1 -> "体验官"
        2 -> "合伙人"
        3 -> "服务商"
        4 -> "区域代理"
        else -> null
      }
      name?.let {
        findViewById<TextView>(R.id.tv_riseName).visible()
        findViewById<TextView>(R.id.tv_riseName).text = "申请身份：$it，请如实填写申请资料"
      }
    }
    // onClick below tells these two views apart by reference comparison.
    setOnClickListener(
      findViewById<AppCompatImageView>(R.id.iv_upload),
      findViewById<SubmitButton>(R.id.btn_commit)
    )
    // Called directly before the listeners are attached, so the initial selection does not go
    // through a change callback.
    selectIdentityType(findViewById(R.id.btn_value1))
    val layout = findViewById<LinearLayout>(R.id.gl_money)
    val childCount = layout.childCount
    if (childCount > 0) {
      // Every child of gl_money is cast to RadioButton, so the layout must hold only radio buttons
      // here.
      for (i in 0 until childCount) {
        val childView = findViewById<LinearLayout>(R.id.gl_money).getChildAt(i)
        (childView as RadioButton).setOnCheckedChangeListener { button, isChecked ->
          if (isChecked) {
            selectIdentityType(button)
          }
        }
      }
    }
  }

  override fun observeViewModel() {
    dispenseVM.apiResult.observe(this) {
      dismissLoadingDialog()
      findViewById<SubmitButton>(R.id.btn_commit).reset()
      // On success the server message is shown and finish closes the screen. On an error below,
      // the screen stays open so the form can be resubmitted.
      showToast(it?.msg)
      finish()
    }
    dispenseVM.generalError.observe(this) {
      dismissLoadingDialog()
      findViewById<SubmitButton>(R.id.btn_commit).reset()
      showToast(it.errorMessage)
    }
  }

  /**
   * gl_money is a plain LinearLayout, so exclusivity is kept by hand: only the child whose id
   * matches the chosen view stays checked.
   */
  private fun selectIdentityType(view: View) {
    val radioGroup = findViewById<LinearLayout>(R.id.gl_money)
    val count = radioGroup.childCount
    if (count > 0) {
      for (i in 0 until count) {
        val childView =
          findViewById<LinearLayout>(R.id.gl_money).getChildAt(i)
        (childView as RadioButton).isChecked = childView.id == view.id
      }
    }
    when (view.id) {
      R.id.btn_value1 -> {
        selectedType = individualType
        findViewById<TextView>(R.id.tv_str_card).text = "身份证号"
        findViewById<RegexEditText>(R.id.et_idCard).hint = "请填写您的身份证号"
        findViewById<TextView>(R.id.tv_str_upload).text = "上传身份证正面照"
      }

      // btn_value2 and btn_value3 show identical labels and differ only in the selectedType they
      // store.
      R.id.btn_value2 -> {
        selectedType = individualBusinessType
        findViewById<TextView>(R.id.tv_str_card).text = "营业执照"
        findViewById<RegexEditText>(R.id.et_idCard).hint = "请填写您的营业执照"
        findViewById<TextView>(R.id.tv_str_upload).text = "上传营业执照"
      }

      R.id.btn_value3 -> {
        selectedType = enterpriseType
        findViewById<TextView>(R.id.tv_str_card).text = "营业执照"
        findViewById<RegexEditText>(R.id.et_idCard).hint = "请填写您的营业执照"
        findViewById<TextView>(R.id.tv_str_upload).text = "上传营业执照"
      }
    }
  }

  private var updateIconSuffix: String? = null

  /**
   * Stays null until a photo has been decoded, and while it is null or blank the commit click
   * stops with a toast.
   */
  private var iconBase64: String? = null

  @SingleClick
  override fun onClick(view: View?) {

    if (view === findViewById<AppCompatImageView>(R.id.iv_upload)) {
      ImageSelectActivity.start(this, object : ImageSelectActivity.ImageSelectCallback {
        override fun onSelected(data: List<String>?) {
          // Only the first selected path is used. A null list returns without cropping.
          cropFile(File(data?.get(0) ?: return))
        }
      })
      return
    }
    if (view === findViewById<SubmitButton>(R.id.btn_commit)) {
      // Fields are checked in form order, and the first blank one stops the submit with its own
      // toast. Whitespace-only text counts as blank.
      if (findViewById<RegexEditText>(R.id.et_name).text.toString().isBlank()) {
        showToast("请输入真实姓名")
        return
      }
      if (findViewById<RegexEditText>(R.id.et_phoneNumber).text.toString().isBlank()) {
        showToast("请输入联系电话")
        return
      }
      if (findViewById<RegexEditText>(R.id.et_address).text.toString().isBlank()) {
        showToast("请输入联系地址")
        return
      }
      if (findViewById<RegexEditText>(R.id.et_class).text.toString().isBlank()) {
        showToast("请填写您的行业")
        return
      }
      if (findViewById<RegexEditText>(R.id.et_idCard).text.toString().isBlank()) {
        showToast("请填写您的身份证号")
        return
      }
      if (iconBase64.isNullOrBlank()) {
        showToast("请上传证件照片")
        return
      }
      // The loading dialog and button progress stay up until one of the two observers clears them.
      showLoadingDialog()
      findViewById<SubmitButton>(R.id.btn_commit).showProgress()
      dispenseVM.applyRise(
        findViewById<RegexEditText>(R.id.et_name).text.toString(),
        findViewById<RegexEditText>(R.id.et_phoneNumber).text.toString(),
        findViewById<RegexEditText>(R.id.et_address).text.toString(),
        findViewById<RegexEditText>(R.id.et_class).text.toString(),
        selectedType,
        findViewById<RegexEditText>(R.id.et_idCard).text.toString(),
        iconBase64!!,
        updateIconSuffix.orEmpty()
      )
    }
  }

  private fun cropFile(file: File) {
    // A crop error falls back to the uncropped original with isTemp false, so that file is never
    // deleted.
    ImageCropActivity.start(this, file, object : ImageCropActivity.CropCallback {
      override fun onSucceed(fileUri: Uri, s: String?) {
        var cropFile: File? = null
        // From Android Q on, the cropped result is wrapped as a ContentUriFile. On older versions
        // the URI is parsed as a file URI, and if that fails the raw URI string is used as a path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          cropFile = ContentUriFile(getActivity(), fileUri, s)
        } else {
          try {
            cropFile = File(URI(fileUri.toString()))
          } catch (e: URISyntaxException) {
            // 无法解析为 URI 时退回到原始路径
            e.printStackTrace()
          }
          if (cropFile == null) {
            cropFile = File(fileUri.toString())
          }
        }
        uploadIcon(cropFile, true)
      }

      override fun onError(error: String?) {
        uploadIcon(file, false)
      }
    })
  }

  /**
   * Deletes a temporary crop file once Glide finishes, whether loading failed or succeeded.
   * Returning false lets Glide go on with its normal error or display handling.
   */
  class IconLoadListener(private val isTemp: Boolean, private val file: File?) : RequestListener<Drawable> {
    override fun onLoadFailed(
      e: GlideException?,
      model: Any?,
      target: Target<Drawable>?,
      isFirstResource: Boolean
    ): Boolean {
      // 删除临时文件
      if (isTemp) file?.delete()
      return false
    }

    override fun onResourceReady(
      resource: Drawable?,
      model: Any?,
      target: Target<Drawable>?,
      dataSource: DataSource?,
      isFirstResource: Boolean
    ): Boolean {
      // 删除临时文件
      if (isTemp) file?.delete()
      return false
    }
  }

  private fun uploadIcon(file: File?, isTemp: Boolean) {
    // A ContentUriFile supplies its own uri and display name. Any other file is turned into a
    // file: URI and its own name is used.
    var fileUri: Uri
    if (file is ContentUriFile) {
      fileUri = file.uri
      Logger.tag("dev fileUri").debug(fileUri.toString())
      updateIconSuffix = MediaUtils.getSecondSegment(file.displayName)
    } else {
      fileUri = Uri.fromFile(file)
      Logger.tag("dev fileUri").debug(fileUri.toString())
      updateIconSuffix = MediaUtils.getSecondSegment(file?.name)
    }
    Logger.tag("dev updateIconSuffix").debug(updateIconSuffix)
    // The bitmap is decoded and encoded before Glide starts, so deleting the temporary file in
    // IconLoadListener does not affect iconBase64.
    val bitmap = MediaUtils.decodeSampledBitmap(this, fileUri)
    iconBase64 = BitmapEncoder.encodeToBase64(bitmap)
    Glide.with(this)
      .load(bitmap)
      .listener(IconLoadListener(isTemp, file))
      .into(findViewById<AppCompatImageView>(R.id.iv_upload))
  }

}
