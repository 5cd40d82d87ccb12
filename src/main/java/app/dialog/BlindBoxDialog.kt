/*
 * Shows a dimmed, cancellable bottom dialog that plays a Lottie blind-box animation and then
 * reveals the goods image. The image is loaded when the dialog is built. An update listener on the
 * Lottie view waits for the last frame. It then dismisses the dialog if the entity has no image
 * URL. Otherwise it hides the Lottie view and pops the image in with a scale animation.
 */
package app.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation

import com.airbnb.lottie.LottieAnimationView
import com.shehuan.niv.NiceImageView
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.entity.BlindBoxEntity
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible

import anim.AnimAction

import app.util2.ImageUtils

/**
 * 盲盒弹窗
 */
class BlindBoxDialog(context: Context?, val data: BlindBoxEntity) : BaseDialog.Builder<BlindBoxDialog>(context) {

    private val lottieView: LottieAnimationView
    private val goodsImage: NiceImageView

    init {
        setContentView(R.layout.item_blind_box_layout)
        setAnimStyle(AnimAction.ANIM_BOTTOM)
        setBackgroundDimEnabled(true)
        setBackgroundDimAmount(1.0f)
        setCancelable(true)
        lottieView = findViewById(R.id.lav_blindBox)
        goodsImage = findViewById(R.id.iv_goods)

        ImageUtils.loadImage(context, goodsImage, data.blindShowImage)

        lottieView.addAnimatorUpdateListener { onLottieProgress(it) }
    }

    private fun onLottieProgress(animator: ValueAnimator) {
        // The listener fires on every frame. Only the final frame, where the fraction is exactly
        // 1, goes on, so the reveal starts once per play.
        if (animator.animatedFraction != 1f) {
            return
        }
        if (data.blindShowImage.isNullOrBlank()) {
            dismiss()
            return
        }
        lottieView.gone()
        playGoodsAnimation()
    }

    private fun playGoodsAnimation() {
        goodsImage.visible()
        val animationSet = AnimationSet(true)
        // The rotation is prepared but never added to the set
        val rotateAnimation = RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnimation.interpolator = LinearInterpolator()
        // Width grows from 0 to full size while height starts at -0.5. The image therefore begins
        // flipped vertically and unfolds through zero. Both axes scale around the view's centre.
        val scaleAnimation = ScaleAnimation(
            0f, 1f, -0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        animationSet.addAnimation(scaleAnimation)
        animationSet.duration = 500
        goodsImage.startAnimation(animationSet)
    }
}
