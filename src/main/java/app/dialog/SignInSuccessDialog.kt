/*
 * Builds a cancelable sign-in reward dialog. The score string is shown twice, once on its own and
 * once inside a reward sentence. An icon is set spinning when the builder is created.
 */
package app.dialog

import android.content.Context
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import anim.AnimAction

import com.hjq.shape.view.ShapeTextView
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R

class SignInSuccessDialog(context: Context?,private val score:String) : BaseDialog.Builder<SignInSuccessDialog>(context) {
    //积分
    private val scoreView: ShapeTextView

    //奖励
    private val bonusView: TextView

    //旋转的image
    private val successIcon: AppCompatImageView

    init {
        setContentView(R.layout.layout_sign_in_success)
        setAnimStyle(AnimAction.ANIM_DIALOG)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        scoreView = findViewById(R.id.tv_score)
        bonusView = findViewById(R.id.tv_score2)
        successIcon = findViewById(R.id.iv_signIn_success)
        scoreView.setText(score)
        bonusView.setText("获得奖励：${score}积分")
        // One clockwise turn around the icon's own center, since both pivots are at 0.5 of its
        // size. It takes 2000 ms at constant speed because of the linear interpolator and repeats
        // without end while the view is attached.
        val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 2000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        successIcon.startAnimation(rotateAnimation)
    }
}
