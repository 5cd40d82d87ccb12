/*
 * Binds place search results into rows that show the title, a check mark on the selected row, and
 * a caption. The caption is the distance from the stored location plus the place snippet, or just
 * the snippet when no location is known. Both the location and the selected index are plain
 * mutable state read during binding, so callers must refresh the list after changing them.
 */
package com.dortalor.tuanpin.ui.adapter

import android.location.Location
import androidx.appcompat.widget.AppCompatImageView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.extension.formatDistance
import com.dortalor.tuanpin.extension.gone
import com.dortalor.tuanpin.extension.visible

class LocationAdapter(list: MutableList<PoiItem>, private var location: Location?) : BaseQuickAdapter<PoiItem, BaseViewHolder>(
    R.layout.item_search_location, list){

    /**
     * Index of the checked row, compared with each holder's adapter position; the first row is
     * checked by default.
     */
    var selectedPosition = 0

    /**
     * Only stores the location; rows already bound keep their old caption until they are rebound.
     */
    fun updateLocation(location: Location?) {
        this.location = location
    }

    override fun convert(holder: BaseViewHolder, item: PoiItem) {
        holder.setText(R.id.tv_location_address, item.title)
        val iv_check = holder.getView<AppCompatImageView>(R.id.iv_check)
        if (selectedPosition == holder.adapterPosition)
            iv_check.visible()
        else
            iv_check.gone()
        if(null!=location){
            // Straight-line distance from the stored location to the place's coordinates, shown as
            // "<formatted distance> | snippet".
            val distance = AMapUtils.calculateLineDistance(LatLng(location!!.latitude,location!!.longitude),LatLng(item.latLonPoint.latitude,item.latLonPoint.longitude))
            holder.setText(R.id.tv_location_distance, "${distance.formatDistance()} | ${item.snippet}")
        }else {
            holder.setText(R.id.tv_location_distance, item.snippet.toString())
        }
    }
}
