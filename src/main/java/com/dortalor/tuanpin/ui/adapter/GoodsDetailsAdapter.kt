/*
 * Shows one goods detail image per URL string, loaded with Glide into the row's ImageView.
 */
package com.dortalor.tuanpin.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * 商品详情 Adapter
 */
class GoodsDetailsAdapter(list: MutableList<String?>?) :
    BaseQuickAdapter<String?, BaseViewHolder>(R.layout.adapter_goods_details, list) {

    override fun convert(holder: BaseViewHolder, s: String?) {
        // The image is loaded without any transformation. It prefers RGB_565 decoding, which uses
        // half the memory per pixel of ARGB_8888. DiskCacheStrategy.ALL caches both the source
        // data and the resized data on disk.
        Glide.with(context)
            .load(s)
            .dontTransform()
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.getView<ImageView>(R.id.iv_banner))
    }

}
