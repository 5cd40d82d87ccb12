/*
 * Creates one ImageView per banner page and wraps it in a BannerImageHolder. Binding the images is
 * left to subclasses.
 */
package com.dortalor.tuanpin.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * Banner pages that each show one whole image, fitted inside the banner without cropping; the
 * subclass loads the image into holder.imageView in onBindView (data may be null). A null list
 * shows no pages.
 */
abstract class FitBannerImageAdapter<T>(datas: List<T?>?) : BannerImageAdapter<T>(datas) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerImageHolder {
        val imageView = ImageView(parent.context)
        // Each page's image view is sized to fill the whole page.
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // FIT_CENTER scales the whole image to fit inside the page and keeps its aspect ratio,
        // leaving empty bands instead of cropping.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        return BannerImageHolder(imageView)
    }
}
