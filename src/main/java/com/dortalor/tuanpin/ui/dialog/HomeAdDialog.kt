/*
 * Builds a dialog that loads the first advert's icon into the image view. An empty list passes a
 * null URL to the loader.
 */
package com.dortalor.tuanpin.ui.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.util2.ImageUtils
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.AdvertEntity

/**
 * 首页弹窗广告: shows the first advert's image; the close button dismisses it.
 */
class HomeAdDialog {

    class Builder(context: Context?, adverts: List<AdvertEntity>) :
        BaseDialog.Builder<Builder>(context), View.OnClickListener {

        init {
            setContentView(R.layout.dialog_home_ad)
            ImageUtils.loadImage(context, findViewById<ImageView>(R.id.iv_ad), adverts.firstOrNull()?.advIconUrl)
            setOnClickListeners(findViewById(R.id.iv_close))
        }

        /**
         * Only the close button is registered, so any click that reaches this handler means close.
         */
        override fun onClick(view: View?) {
            dismiss()
        }
    }
}
