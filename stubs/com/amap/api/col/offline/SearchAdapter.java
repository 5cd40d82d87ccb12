// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): the list of
// cities found by the page's search box.
package com.amap.api.col.offline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private final OfflineMapManager manager;
    private final Context context;
    private List<OfflineMapCity> cities = new ArrayList<>();

    public SearchAdapter(OfflineMapManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    public void setCities(List<OfflineMapCity> cities) {
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        OfflineMapCity city = cities.get(position);
        view.setText(city.getCity() + "  " + OfflineStates.describe(city.getState()));
        return view;
    }
}
