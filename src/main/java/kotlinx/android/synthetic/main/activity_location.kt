/*
 * Extension properties for this screen's views, including a MapView. Each getter calls
 * findViewById on every read, so code that uses a view repeatedly should keep it in a local. The
 * results resolve only once the layout holding these ids is set.
 */
package kotlinx.android.synthetic.main.activity_location

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.dortalor.tuanpin.R

val Activity.btn_current: ImageView get() = findViewById(R.id.btn_current)
val Activity.cl_titleBar: ConstraintLayout get() = findViewById(R.id.cl_titleBar)
val Activity.dtv_hint: TextView get() = findViewById(R.id.dtv_hint)
val Activity.et_location_search: EditText get() = findViewById(R.id.et_location_search)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.mapView: MapView get() = findViewById(R.id.mapView)
val Activity.rv_location: RecyclerView get() = findViewById(R.id.rv_location)
val Activity.tv_done: TextView get() = findViewById(R.id.tv_done)
