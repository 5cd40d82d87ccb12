/*
 * Binds banner pages whose data are image URL strings: each page's image view is filled through
 * ImageUtils.loadImage using the banner's context, and a null holder passes a null image view.
 */
package com.dortalor.tuanpin.ui.activity

import app.util2.ImageUtils
import com.dortalor.tuanpin.ui.adapter.FitBannerImageAdapter
import com.youth.banner.Banner
import com.youth.banner.holder.BannerImageHolder

class SecKillBannerAdapter(
    private val banner: Banner<String, FitBannerImageAdapter<String>>,
    list: List<String>,
) : FitBannerImageAdapter<String>(list) {
    override fun onBindView(holder: BannerImageHolder?, data: String?, position: Int, size: Int) {
        ImageUtils.loadImage(banner.context, holder?.imageView, data)
    }
}
