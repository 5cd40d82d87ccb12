// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): the provinces and
// their cities, as an expandable list.
package com.amap.api.col.offline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.util.List;

/** collapseAll hides every province's cities until expandAll. */
public class CityExpandAdapter extends BaseExpandableListAdapter
        implements ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
    private final List<OfflineMapProvince> provinces;
    private final OfflineMapManager manager;
    private final Context context;
    private boolean collapsed;

    public CityExpandAdapter(List<OfflineMapProvince> provinces, OfflineMapManager manager, Context context) {
        this.provinces = provinces;
        this.manager = manager;
        this.context = context;
    }

    public void collapseAll() {
        collapsed = true;
        notifyDataSetChanged();
    }

    public void expandAll() {
        collapsed = false;
        notifyDataSetChanged();
    }

    /** The list view itself keeps which province is open. */
    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    @Override
    public int getGroupCount() {
        return provinces.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return collapsed ? 0 : provinces.get(groupPosition).getCityList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinces.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return provinces.get(groupPosition).getCityList().get(childPosition);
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
        view.setText(provinces.get(groupPosition).getProvinceName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        OfflineMapCity city = provinces.get(groupPosition).getCityList().get(childPosition);
        view.setText(city.getCity() + "  " + OfflineStates.describe(city.getState()));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
