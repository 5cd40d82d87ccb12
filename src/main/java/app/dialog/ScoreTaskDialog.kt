/*
 * Builds a dismissible dialog with a settable title, an OK button and a close icon, both buttons
 * routed to onClick through setOnClickListeners. setTitle and setListener return the builder so
 * calls can be chained. OK calls the ConfirmCallback2, if one is set, and then dismisses; the
 * close icon only dismisses.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.dortalor.base.BaseDialog
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick

class ScoreTaskDialog(context: Context?) : BaseDialog.Builder<ScoreTaskDialog>(context), View.OnClickListener {
    private var listener: ConfirmCallback2? = null
    private val okButton: Button
    private val titleView: TextView
    private val closeIcon: AppCompatImageView

    init {

        // 设置布局
        setContentView(R.layout.dialog_score_task)
        // 设置动画
        setAnimStyle(android.R.style.Animation_Toast)
        // 设置点击外部是否可以取消
        setCancelable(true)
        // 设置触摸外部是否可以取消
        setCanceledOnTouchOutside(true)

        // 设置点击事件
        okButton = findViewById(R.id.btn_ok)
        titleView = findViewById(R.id.tv_title)
        closeIcon=findViewById(R.id.iv_close)

        setOnClickListeners(closeIcon, okButton)
    }

    fun setTitle(title: String?): ScoreTaskDialog {
        titleView.text = title
        return this
    }

    fun setListener(listener: ConfirmCallback2): ScoreTaskDialog {
        this.listener = listener
        return this
    }

    @SingleClick
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_ok -> {
                // The callback runs before dismiss, so it executes while the dialog is still
                // showing.
                listener?.onConfirm()
                dismiss()
            }

            R.id.iv_close -> dismiss()
        }
    }
}
