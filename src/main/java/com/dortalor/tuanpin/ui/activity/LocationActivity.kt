/*
 * Lets the user pick a place on a map: a one-shot location fix centres the camera, and each camera
 * move that ends without a list tap or a pending search sends the map centre through reverse
 * geocoding. The resulting address then feeds a POI keyword search, and its results fill the list.
 * A pin is drawn at the screen centre and bounces after such moves, and the typed text runs the
 * same POI search. Two flags shared between the camera, search and list callbacks decide whether a
 * finished camera move starts a new lookup. The done button returns the selected POI to the caller
 * as the "address" extra.
 */
package com.dortalor.tuanpin.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Interpolator
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.LocationSource.OnLocationChangedListener
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.maps.utils.overlay.SmoothMoveMarker
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener
import com.gyf.immersionbar.ImmersionBar
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.aop.SingleClick
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.shake
import com.dortalor.tuanpin.extension.visible
import com.dortalor.tuanpin.ui.adapter.LocationAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import app.util2.DebugLog
import kotlinx.android.synthetic.main.activity_location.*
import permission.Permission
import java.util.ArrayList
import kotlin.math.sqrt

class LocationActivity : AppActivity(), OnPoiSearchListener, OnGeocodeSearchListener,
    LocationSource, AMapLocationListener {

    /**
     * Kept only while the map has the location source active; fixes that arrive while it is null
     * are ignored.
     */
    private var locationListener: OnLocationChangedListener? = null
    private var locationClient: AMapLocationClient? = null
    private var aMap: AMap? = null
    private var clientOption: AMapLocationClientOption? = null
    private var locationAdapter: LocationAdapter? = null
    /**
     * True from the moment a POI search is sent until its result or the next finished camera move,
     * so that move does not start another reverse geocode.
     */
    private var searching = false // 是否在搜索地址
    /**
     * The point the next reverse geocode looks up; it is overwritten by the fix, the
     * current-location button and every finished camera move.
     */
    private var locationPoint: LatLonPoint? = null
    private var centerMarker: Marker? = null// 位于地图正中心的Marker
    /**
     * Created only after the first successful fix, so reverse geocode requests made before then do
     * nothing.
     */
    private var geocodeSearch: GeocodeSearch? = null
    private var currentLatLng: LatLng? = null
    /**
     * Set by a list tap so the camera move it causes keeps the current list and selection instead
     * of searching again.
     */
    private var itemClicked = false
    private val poiItems = ArrayList<PoiItem>()

    override fun getLayoutId() = R.layout.activity_location

    override fun initViews() {
        setOnClickListener(tv_done, btn_current, iv_back)
        locationAdapter = LocationAdapter(poiItems, null)
        rv_location.layoutManager = LinearLayoutManager(this)
        rv_location.adapter = locationAdapter
        // A tap recentres the map on the tapped POI and marks it selected without replacing the
        // list.
        locationAdapter?.setOnItemClickListener { adapter, view, position ->
            itemClicked = true
            moveCameraTo(locationAdapter?.data?.get(position)?.latLonPoint)
            locationAdapter?.selectedPosition = position
            locationAdapter?.notifyDataSetChanged()
        }
        if (aMap == null) {
            aMap = mapView.map
            initMapSettings()
        }
        aMap?.let {
            it.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(position: CameraPosition) {

                }

                // Both flags are cleared after every finished move, so each one suppresses only a
                // single lookup.
                override fun onCameraChangeFinish(position: CameraPosition) {
                    // Set before the geocode request, so that request uses the point after this
                    // move.
                    locationPoint = LatLonPoint(position.target.latitude, position.target.longitude)
                    if (!itemClicked && !searching) {
                        requestReverseGeocode()
                        animateCenterMarker()
                    }
                    searching = false
                    itemClicked = false
                }
            })
        }
        // The marker is added only once the map has loaded, since its pixel position comes from
        // the camera projection.
        aMap?.setOnMapLoadedListener { addCenterMarker(null) }
        ImmersionBar.setTitleBar(this, cl_titleBar)
    }

    override fun initListeners() {
        // The hint is hidden on focus and shown again on losing focus only if the field is blank.
        et_location_search.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                dtv_hint.gone()
            } else {
                val text = et_location_search.text?.toString()
                if (text.isNullOrBlank()) {
                    dtv_hint.visible()
                }
            }
        }
        et_location_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                dtv_hint.gone()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every text change sends a new search, so one search is in flight per keystroke.
                searchPois(s.toString())
            }
        })
    }

    override fun activate(listener: OnLocationChangedListener?) {
        locationListener = listener
        // The client is built only once per activation; each fix is single-shot in high-accuracy
        // mode, so just one location is requested.
        if (locationClient == null) {
            locationClient = AMapLocationClient(this)
            clientOption = AMapLocationClientOption()
            locationClient?.setLocationListener(this)
            clientOption?.setOnceLocation(true)
            clientOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            locationClient?.setLocationOption(clientOption)
            locationClient?.startLocation()
        }
    }

    /**
     * Stops and destroys the client and clears the field, so the next activate builds a fresh one.
     */
    override fun deactivate() {
        locationListener = null
        if (locationClient != null) {
            locationClient?.stopLocation()
            locationClient?.onDestroy()
        }
        locationClient = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The map privacy flags are set before super.onCreate and before the map view is created.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        super.onCreate(savedInstanceState)
        mapView.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        locationClient?.onDestroy()
    }

    @SingleClick
    override fun onClick(view: View?) {
        when (view) {
            iv_back -> finish()

            tv_done -> {
                // Falls back to index 0 when the adapter has no selection value, and returns a
                // null extra when the list is empty.
                val selectedAddress = if (locationAdapter?.data.orEmpty().isNotEmpty()) {
                    locationAdapter?.data.orEmpty()[locationAdapter?.selectedPosition ?: 0]
                } else null
                setResult(
                    RESULT_OK,
                    Intent().putExtra(
                        "address",
                        selectedAddress
                    )
                )
                finish()
            }

            btn_current -> {
                btn_current.shake()
                // Without a fix, both the lookup point and the camera use the fixed fallback
                // coordinates 23.0, 113.0 at zoom 16.
                locationPoint = LatLonPoint(currentLatLng?.latitude ?: 23.0, currentLatLng?.longitude ?: 113.0)
                aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng ?: LatLng(23.0, 113.0), 16f))
            }

            else -> {
            }
        }
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (locationListener != null && amapLocation != null) {
            // An error code of 0 means a valid fix; any other code is only logged.
            if (amapLocation.errorCode == 0) {
                currentLatLng = LatLng(amapLocation.latitude, amapLocation.longitude)
                locationPoint =
                    LatLonPoint(currentLatLng?.latitude ?: 23.0, currentLatLng?.longitude ?: 113.0)
                aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16f))
                searching = false
                locationAdapter?.updateLocation(amapLocation)
                locationAdapter?.notifyDataSetChanged()
                // The geocoder is created here, which is what makes later reverse geocode requests
                // able to run.
                geocodeSearch = GeocodeSearch(this)
                geocodeSearch?.setOnGeocodeSearchListener(this)
                hideKeyboard(et_location_search)
            } else {
                val errText = "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo
                DebugLog.errorTagged("AmapErr", errText)
            }
        }
    }

    /**
     * POI信息查询回调方法
     */
    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        searching = false
        // A code of 1000 is success: the new results replace the list and the first item becomes
        // selected. Other codes leave the list as it was, but searching is still cleared.
        if (rCode == 1000) {
            locationAdapter?.selectedPosition = 0
            locationAdapter?.setNewInstance(result?.pois)
        }
    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
        if (code == 1000) {
            // A successful reverse geocode starts a POI search by the formatted address, which
            // sets searching again until that search returns.
            val address = result?.regeocodeAddress?.formatAddress
            address?.let {
                searchPois(it)
                DebugLog.infoTagged("heng", address)
            }
        } else {
            showToast("error code is $code")
        }
    }

    override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {

    }

    override fun onPoiItemSearched(result: PoiItem?, state: Int) {}

    /**
     * 先上升后回落的插值器，用于图钉跳动
     */
    private fun easeInOut(input: Float): Float = if (input <= 0.5) {
        (0.5f - 2 * (0.5 - input) * (0.5 - input)).toFloat()
    } else {
        (0.5 - sqrt(((input - 0.5f) * (1.5f - input)).toDouble())).toFloat()
    }

    /**
     * 位于地图正中心的图钉上跳动的动画
     */
    fun animateCenterMarker() {
        if (centerMarker != null) {
            // The target is worked out in screen pixels and converted back to map coordinates, so
            // the jump height stays 125dp at any zoom.
            val endPoint = aMap!!.projection.toScreenLocation(centerMarker?.position)
            // Subtracting from y moves the point up the screen.
            endPoint.y -= TagFlowLayout.dip2px(this, 125f)

            val target = aMap?.projection?.fromScreenLocation(endPoint)

            // 使用TranslateAnimation,填写一个需要移动的目标点
            val animation: Animation = TranslateAnimation(target)
            animation.setInterpolator(Interpolator { input -> easeInOut(input) })
            // 整个移动所需要的时间
            animation.setDuration(600L)
            // 设置动画
            centerMarker?.setAnimation(animation)
            // 开始动画
            centerMarker?.startAnimation()
        } else {
            // Logged when the map has not yet finished loading and added the pin.
            DebugLog.errorTagged("ama", "screenMarker is null")
        }
    }

    private fun searchPois(keyword: String) {
        searching = true
        // Asks for the first page of ten matches for the keyword.
        val query = PoiSearch.Query(keyword, "", "")
        query.pageSize = 10
        query.pageNum = 1
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    // 调用逆地址编码
    fun requestReverseGeocode() {
        if (locationPoint != null) {
            // The lookup searches within 10 metres of the point and uses the map's own coordinate
            // system.
            val query = RegeocodeQuery(locationPoint, 10f, GeocodeSearch.AMAP)
            geocodeSearch?.getFromLocationAsyn(query)
        }
    }

    private fun initMapSettings() {
        aMap?.uiSettings?.isCompassEnabled = false
        aMap?.uiSettings?.isZoomControlsEnabled = false
        // Setting this as the location source and turning on my-location makes the map call
        // activate, which starts the single fix.
        aMap?.setLocationSource(this)
        aMap?.uiSettings?.isMyLocationButtonEnabled = false
        aMap?.isMyLocationEnabled = true
        aMap?.setMyLocationType(1)
    }

    /**
     * 在地图中心显示一个标记
     */
    private fun addCenterMarker(latLng: LatLng?) {
        // The pin is placed at the pixel that matches the camera target, so it stays fixed at the
        // map's centre while the map pans under it.
        val centerPoint = aMap?.cameraPosition?.target
        val centerPixel = aMap?.projection?.toScreenLocation(centerPoint)
        // 加载图钉布局
        val view = LayoutInflater.from(this).inflate(R.layout.item_center_location, mapView, false)
        centerMarker =
            aMap?.addMarker(MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromView(view)))
        // This throws if the projection could not give a pixel position.
        centerMarker?.setPositionByPixels(centerPixel!!.x, centerPixel.y)
        centerMarker?.setZIndex(1f) // 设置显示层级
    }

    private fun moveCameraTo(latLonPoint: LatLonPoint?) {
        latLonPoint?.let {
            // The camera animation ends in onCameraChangeFinish, where the itemClicked flag stops
            // a new lookup.
            aMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(it.latitude, it.longitude)))
            val smoothMarker = SmoothMoveMarker(aMap)
            smoothMarker.setTotalDuration(400)
            smoothMarker.startSmoothMove()
        }
    }

    companion object {
        /**
         * Callers go through this method so the location permission annotation applies before the
         * picker opens; the result comes back under the given request code.
         */
        @Permission(Manifest.permission.ACCESS_FINE_LOCATION)
        fun requestLocation(activity: AppActivity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(
                    activity,
                    LocationActivity::class.java
                ), requestCode
            )
        }
    }
}
