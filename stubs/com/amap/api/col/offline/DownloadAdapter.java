// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): the list of
// cities whose offline map is downloaded or on its way; a tap opens the page's city dialog.
package com.amap.api.col.offline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.util.ArrayList;
import java.util.List;

/** One group, "下载管理", holding every city not in state 6 (not downloaded). */
public class DownloadAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final OfflineMapPage page;
    private final OfflineMapManager manager;
    private final List<OfflineMapProvince> provinces;
    private final List<OfflineMapCity> cities = new ArrayList<>();

    public DownloadAdapter(Context context, OfflineMapPage page, OfflineMapManager manager, List<OfflineMapProvince> provinces) {
        this.context = context;
        this.page = page;
        this.manager = manager;
        this.provinces = provinces;
        reloadCities();
    }

    public void reloadCities() {
        cities.clear();
        for (OfflineMapProvince province : provinces) {
            for (OfflineMapCity city : province.getCityList()) {
                if (city.getState() != 6) cities.add(city);
            }
        }
    }

    public void onCityRemoved() {
        reloadCities();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return cities.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return cities;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return cities.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText("下载管理");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        final OfflineMapCity city = cities.get(childPosition);
        view.setText(city.getCity() + "  " + OfflineStates.describe(city.getState()));
        view.setOnClickListener(v -> page.showCityDialog(city));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
