/*
 * Shows one blind box's details from the entity passed in the intent: its name, remark, formatted
 * current price, a slide banner with a number indicator and a vertical list of detail images.
 * Everything is filled once in initView. No data comes from a view model, so observeViewModel
 * stays empty.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.host.StatusHost
import app.util2.ImageUtils
import app.util2.TextFormatter
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.entity.BlindBoxEntity
import com.dortalor.tuanpin.other.NumIndicator
import com.dortalor.tuanpin.ui.adapter.FitBannerImageAdapter
import com.dortalor.tuanpin.ui.adapter.GoodsDetailsAdapter
import com.dortalor.tuanpin.ui.widget.StatusLayout
import com.youth.banner.Banner
import com.youth.banner.holder.BannerImageHolder

class BlindBoxDetailActivity : AppActivity(), StatusHost {

    companion object Launcher {
        fun start(context: Context, entity: BlindBoxEntity?) {
            val intent = Intent(
                context,
                BlindBoxDetailActivity::class.java
            )
            // Stored as a Serializable extra under the same key that initView reads back.
            intent.putExtra("KEY_DATA", entity)
            context.startActivity(intent)
        }
    }

    override fun getStatusLayout(): StatusLayout {
        return findViewById(R.id.layout_status)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_blind_detail
    }

    private var entity: BlindBoxEntity? = null

    override fun initView() {
        // Assumes the extra is present: the cast is to a non-null type, so a missing entity throws
        // here.
        entity = intent?.getSerializableExtra("KEY_DATA") as BlindBoxEntity
        showComplete()

        //盲盒名称
        findViewById<TextView>(R.id.tv_blindBox_name).text = entity?.blindName

        //提醒
        findViewById<TextView>(R.id.tv_remind).text = entity?.blindRemark

        //当前价格
        findViewById<TextView>(R.id.tv_blindBox_price).text =
            TextFormatter.buildYuanSpan(entity?.currentPrice, 14)

        val imgUrls = ArrayList<String?>()
        // A null slide list leaves the banner with no pages, while a null slide entry still adds a
        // null URL that the banner binds as is.
        entity?.blindSs?.let {
            for (img in it) {
                imgUrls.add(img?.blindSlideLink)
            }
        }

        findViewById<Banner<String, FitBannerImageAdapter<String?>>>(R.id.banner).apply {
            // Ties the banner to this activity's lifecycle.
            addBannerLifecycleObserver(this@BlindBoxDetailActivity)
            setIndicator(NumIndicator(context))
            setAdapter(object : FitBannerImageAdapter<String?>(imgUrls) {
                override fun onBindView(
                    holder: BannerImageHolder?,
                    data: String?,
                    position: Int,
                    size: Int
                ) {
                    // Each page loads its own URL into the holder's image view.
                    ImageUtils.loadImage(context, holder?.imageView, data)
                }
            })
        }

        val imgs = ArrayList<String?>()
        // Entries here are used without a null check, but a null link is still added; a null
        // detail list gives an empty RecyclerView.
        entity?.blindDt?.let {
            for (img in it) {
                imgs.add(img.blindDetailLink)
            }
        }

        //设置详情
        findViewById<RecyclerView>(R.id.rv_goods_detail).apply {
            layoutManager = LinearLayoutManager(this@BlindBoxDetailActivity)
            adapter = GoodsDetailsAdapter(imgs)
        }
    }

    override fun observeViewModel() {

    }
}
