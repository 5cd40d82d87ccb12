/*
 * Builds an offline map page from a search bar, a header panel for downloads and an expandable
 * province list, all driven by an OfflineMapManager. OooO0oO must inflate the search bar before
 * OooO0o0, which looks up every view inside it, attaches the panel as list header and creates the
 * manager. When the manager reports onVerifyComplete, the province list is rebuilt and the search
 * and download adapters are created. Download callbacks then refresh the adapters, throttled by
 * status and scrolling. Typed text filters cities from the shared province list, and setSearchMode
 * swaps the normal lists for the result list.
 */
package com.amap.api.col.offline;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.maps.offlinemap.DownLoadExpandListView;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.offlineservice.OooO00o_2;
import com.google.android.material.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class OfflineMapPage extends OooO00o_2
        implements TextWatcher, View.OnTouchListener, AbsListView.OnScrollListener,
        OfflineMapManager.OfflineLoadedListener, OfflineMapManager.OfflineMapDownloadListener {
    /**
     * Index 0 is the merged group of one-city entries, then the multi-city provinces in manager
     * order, then the "港澳" group; it is cleared and refilled in place, never replaced.
     */
    private List<OfflineMapProvince> provinces = new ArrayList<>();
    private RelativeLayout searchBar;
    private AutoCompleteTextView searchInput;
    private RelativeLayout provincePanel;
    private ExpandableListView provinceList;
    private CityExpandAdapter cityExpandAdapter;
    private OfflineMapManager offlineManager = null;
    private ImageView provinceToggle;
    private RelativeLayout downloadPanel;
    private DownLoadExpandListView downloadList;
    private DownloadAdapter downloadAdapter;
    private ImageView downloadToggle;
    /**
     * Both flags start true and survive rebuilds of the views in OooO0o0, which applies them to
     * the toggle icons.
     */
    private boolean provinceExpanded = true;
    private boolean downloadExpanded = true;
    private RelativeLayout searchResultPanel;
    private ListView searchResultList;
    private ImageView searchIcon;
    private ImageView searchHintIcon;
    private ImageView clearButton;
    /**
     * Starts at -1 so the first download callback with any other status counts as a change and
     * refreshes every adapter.
     */
    private int lastState = -1;
    // 上次执行刷新任务时间戳.
    private long lastRefreshTime = 0;
    /**
     * Cleared while the province list is flinging to skip repeated download list refreshes.
     */
    private boolean allowRefresh = true;
    private CityDialog cityDialog;
    private SearchAdapter searchAdapter;

    /**
     * Called when the search input is touched; the clear button's listener puts back the wider
     * 95/105 values.
     */
    private void adjustSearchIcon() {
        try {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) searchHintIcon.getLayoutParams();
            layoutParams.leftMargin = OooO00o(18);
            searchHintIcon.setLayoutParams(layoutParams);
            searchInput.setPadding(OooO00o(30), 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds before creating the search adapter so it starts from the current province data.
     */
    private void setupProvinceList() {
        buildProvinceList();
        searchAdapter = new SearchAdapter(offlineManager, OooOO0);
        searchResultList.setAdapter(searchAdapter);
    }

    private void setupDownloadList() {
        downloadAdapter = new DownloadAdapter(OooOO0, this, offlineManager, provinces);
        downloadList.setAdapter(downloadAdapter);
        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only when the search input holds focus; focus is cleared first, and the keyboard is
     * hidden only if the input method manager is active.
     */
    private void hideKeyboard() {
        if (searchInput != null && searchInput.isFocused()) {
            searchInput.clearFocus();
            InputMethodManager imm =
                    (InputMethodManager) OooOO0.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean active = (imm != null) && imm.isActive();
            if (active) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * One-city entries are pulled out of the province list. Example: [A (1 city), "香港" (1), B (20
     * cities)] yields [group with A, B, "港澳" group with the "香港" city].
     */
    private void buildProvinceList() {
        List<OfflineMapProvince> districts = offlineManager.getOfflineMapProvinceList();
        provinces.clear();
        // Placeholder keeps slot 0 free while multi-city provinces are appended; it is replaced
        // once basicList is complete.
        provinces.add(null);
        ArrayList<OfflineMapCity> urbanList = new ArrayList<>(); // 直辖市
        ArrayList<OfflineMapCity> regionList = new ArrayList<>(); // 港澳
        ArrayList<OfflineMapCity> basicList = new ArrayList<>(); // 基本功能包
        for (int i = 0; i < districts.size(); i++) {
            OfflineMapProvince district = districts.get(i);
            if (district.getCityList().size() == 1) {
                String name = district.getProvinceName();
                if (name.contains("香港")) {
                    regionList.addAll(district.getCityList());
                } else if (name.contains("澳门")) {
                    regionList.addAll(district.getCityList());
                } else if (name.contains("全国概要图")) {
                    // The "全国概要图" entry goes to the front so it is first in the merged group.
                    basicList.addAll(0, district.getCityList());
                } else {
                    basicList.addAll(district.getCityList());
                }
            } else {
                provinces.add(district);
            }
        }
        OfflineMapProvince urbanDistrict = new OfflineMapProvince();
        urbanDistrict.setProvinceName("基本功能包+直辖市");
        urbanDistrict.setCityList(basicList);
        provinces.set(0, urbanDistrict);
        urbanDistrict = new OfflineMapProvince();
        urbanDistrict.setProvinceName("直辖市");
        urbanDistrict.setCityList(urbanList);
        urbanDistrict = new OfflineMapProvince();
        urbanDistrict.setProvinceName("港澳");
        urbanDistrict.setCityList(regionList);
        provinces.add(urbanDistrict);
    }

    /**
     * Click handler switched on view id. The download header hides the whole list, while the
     * province header collapses or expands groups and leaves the list visible. Other ids do
     * nothing, and exceptions are only printed.
     */
    public final void OooO0OO(View view) {
        try {
            int id = view.getId();
            if (id == R.drawable.abc_cab_background_internal_bg) {
                OooOO0.closeScr();
            } else if (id == 2131165184) {
                if (downloadExpanded) {
                    // hide.
                    downloadList.setVisibility(View.GONE);
                    downloadToggle.setBackgroundResource(
                            androidx.appcompat.R.animator.fragment_close_exit);
                    downloadExpanded = false;
                } else {
                    downloadList.setVisibility(View.VISIBLE);
                    downloadToggle.setBackgroundResource(
                            R.animator.design_appbar_state_list_animator);
                    downloadExpanded = true;
                }
            } else if (id == 2131165189) {
                if (provinceExpanded) {
                    cityExpandAdapter.collapseAll();
                    provinceToggle.setBackgroundResource(
                            androidx.appcompat.R.animator.fragment_close_exit);
                    provinceExpanded = false;
                } else {
                    cityExpandAdapter.expandAll();
                    provinceToggle.setBackgroundResource(
                            R.animator.design_appbar_state_list_animator);
                    provinceExpanded = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When search results are showing, this leaves search mode and returns false without calling
     * super; otherwise the super result is returned.
     */
    public final boolean OooO0o() {
        try {
            if (searchResultList.getVisibility() == View.VISIBLE) {
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
                setSearchMode(false);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.OooO0o();
    }

    /**
     * Every view looked up on searchBar requires OooO0oO to have run first.
     */
    public final void OooO0o0() {
        View panel = ViewLoader.inflate(OooOO0, 2130903040);
        downloadList = (DownLoadExpandListView) panel.findViewById(2131165187);
        downloadList.setOnTouchListener(this);
        downloadPanel = (RelativeLayout) panel.findViewById(2131165184);
        downloadToggle = (ImageView) panel.findViewById(2131165186);
        downloadPanel.setOnClickListener(OooOO0);
        provincePanel = (RelativeLayout) panel.findViewById(2131165189);
        provinceToggle = (ImageView) panel.findViewById(R.drawable.abc_ab_share_pack_mtrl_alpha);
        provincePanel.setOnClickListener(OooOO0);
        searchResultPanel = (RelativeLayout) panel.findViewById(2131165188);
        // 搜索栏
        searchIcon = searchBar.findViewById(R.drawable.abc_cab_background_internal_bg);
        searchIcon.setOnClickListener(OooOO0);
        searchHintIcon = searchBar.findViewById(R.drawable.abc_cab_background_top_mtrl_alpha);
        clearButton = searchBar.findViewById(R.drawable.abc_dialog_material_background);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                try {
                    searchInput.setText("");
                    clearButton.setVisibility(View.GONE);
                    setSearchMode(false);
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) searchHintIcon.getLayoutParams();
                    layoutParams.leftMargin = OooO00o(95);
                    searchHintIcon.setLayoutParams(layoutParams);
                    searchInput.setPadding(OooO00o(105), 0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        searchBar.findViewById(R.drawable.abc_edit_text_material).setOnTouchListener(this);
        searchInput = searchBar.findViewById(androidx.appcompat.R.drawable.abc_control_background_material);
        searchInput.addTextChangedListener(this);
        searchInput.setOnTouchListener(this);
        searchResultList = searchBar.findViewById(androidx.appcompat.R.drawable.abc_ic_arrow_drop_right_black_24dp);
        provinceList = searchBar.findViewById(R.drawable.abc_ic_ab_back_material);
        // Attaching the panel as a header makes the download section scroll along with the
        // province groups.
        provinceList.addHeaderView(panel);
        provinceList.setOnTouchListener(this);
        provinceList.setOnScrollListener(this);
        try {
            // Passing this to the constructor registers the download callbacks, and the setter
            // adds the loaded callback that ends in onVerifyComplete.
            offlineManager = new OfflineMapManager(OooOO0, this);
            offlineManager.setOnOfflineLoadedListener(this);
        } catch (Exception e) {
            Log.e("OfflineMapPage", "e=" + e);
        }
        // Builds from whatever the manager holds now; onVerifyComplete rebuilds the same list once
        // loading finishes.
        buildProvinceList();
        cityExpandAdapter = new CityExpandAdapter(provinces, offlineManager, OooOO0);
        provinceList.setAdapter(cityExpandAdapter);
        provinceList.setOnGroupCollapseListener(cityExpandAdapter);
        provinceList.setOnGroupExpandListener(cityExpandAdapter);
        // hide indicator.
        provinceList.setGroupIndicator(null);
        // Applies the saved flags so the toggle images match the current state.
        if (provinceExpanded) {
            provinceToggle.setBackgroundResource(R.animator.design_appbar_state_list_animator);
            provinceList.setVisibility(View.VISIBLE);
        } else {
            provinceToggle.setBackgroundResource(androidx.appcompat.R.animator.fragment_close_exit);
            cityExpandAdapter.collapseAll();
        }
        if (downloadExpanded) {
            downloadToggle.setBackgroundResource(R.animator.design_appbar_state_list_animator);
            downloadList.setVisibility(View.VISIBLE);
        } else {
            downloadToggle.setBackgroundResource(androidx.appcompat.R.animator.fragment_close_exit);
            downloadList.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated once and reused, so later calls return the same view that OooO0o0 searches.
     */
    public final RelativeLayout OooO0oO() {
        if (searchBar == null) {
            searchBar = (RelativeLayout) ViewLoader.inflate(OooOO0, R.attr.actionBarPopupTheme);
        }
        return searchBar;
    }

    public final void OooO0oo() {
        offlineManager.destroy();
    }

    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void onCheckUpdate(boolean flag, String info) {
    }

    /**
     * Status 101 shows a toast and pauses the manager; status 2 reloads the download adapter's
     * cities. A new status refreshes all three adapters. A repeated status refreshes only the
     * download adapter, at most once per 1200 ms and not while flinging. Example: status 0 at t=0
     * refreshes all; 0 again at 500 ms refreshes the download list only if 500 ms have passed
     * since the last throttled refresh.
     */
    public final void onDownload(int status, int statusCode, String tag) {
        try {
            if (status == 101) {
                Toast.makeText(OooOO0, "网络异常", Toast.LENGTH_SHORT).show();
                offlineManager.pause();
            }
            if (status == 2) {
                downloadAdapter.reloadCities();
            }
            if (lastState != status) {
                if (cityExpandAdapter != null) {
                    cityExpandAdapter.notifyDataSetChanged();
                }
                if (downloadAdapter != null) {
                    downloadAdapter.notifyDataSetChanged();
                }
                if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
                lastState = status;
            } else {
                // 同一状态下最多每 1200 毫秒刷新一次
                if (System.currentTimeMillis() - lastRefreshTime > 1200) {
                    if (allowRefresh) {
                        downloadAdapter.notifyDataSetChanged();
                    }
                    // The timestamp advances even when a fling blocked the refresh, so the next
                    // refresh waits another full 1200 ms.
                    lastRefreshTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs whether or not the removal succeeded, and the messages are not shown.
     */
    public final void onRemove(boolean success, String info, String errorInfo) {
        if (downloadAdapter != null) {
            downloadAdapter.onCityRemoved();
        }
    }

    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 2 is SCROLL_STATE_FLING; idle and touch scrolling both re-enable refreshes.
     */
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == 2) {
            allowRefresh = false;
        } else {
            allowRefresh = true;
        }
    }

    /**
     * A single character matches only the start of jianpin; longer input matches the start of
     * jianpin, pinyin or city name. Example: "b" matches cities whose jianpin starts with "b",
     * while "bei" can also match a pinyin prefix. Matches are sorted by jianpin. With no match
     * only a toast appears, and the mode and the last results stay as they were.
     */
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (TextUtils.isEmpty(charSequence)) {
            setSearchMode(false);
            clearButton.setVisibility(View.GONE);
            return;
        }
        clearButton.setVisibility(View.VISIBLE);
        List<OfflineMapCity> tempResultList = new ArrayList<>();
        if (provinces != null && provinces.size() > 0) {
            List<OfflineMapCity> cityList = new ArrayList<>();
            // Covers every group, including the merged first group and the "港澳" group.
            for (OfflineMapProvince district : provinces) {
                cityList.addAll(district.getCityList());
            }
            for (OfflineMapCity city : cityList) {
                String name = city.getCity();
                String pinyin = city.getPinyin();
                String jianpin = city.getJianpin();
                if (charSequence.length() == 1) {
                    if (jianpin.startsWith(String.valueOf(charSequence))) {
                        tempResultList.add(city);
                    }
                } else if (jianpin.startsWith(String.valueOf(charSequence))
                        || pinyin.startsWith(String.valueOf(charSequence))
                        || name.startsWith(String.valueOf(charSequence))) {
                    tempResultList.add(city);
                }
            }
        }
        if (tempResultList.size() > 0) {
            setSearchMode(true);
            Collections.sort(tempResultList, new Comparator() { // \u7b80\u62fc\u6392\u5e8f
                private static int compareByJianpin(OfflineMapCity first, OfflineMapCity second) {
                    // String.compareTo orders by UTF-16 code units, so uppercase letters sort
                    // before lowercase.
                    return first.getJianpin().compareTo(second.getJianpin());
                }

                public final int compare(Object a, Object b) {
                    return compareByJianpin((OfflineMapCity) a, (OfflineMapCity) b);
                }
            });
            // update filter.
            if (searchAdapter != null) {
                searchAdapter.setCities(tempResultList);
                searchAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(OooOO0, "未找到相关城市", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any touch on the registered views hides the keyboard. Returning false leaves the event to
     * the view's own handling.
     */
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        hideKeyboard();
        if (view.getId() == androidx.appcompat.R.drawable.abc_control_background_material) {
            adjustSearchIcon();
        }
        return false;
    }

    /**
     * Runs after the manager finishes loading, replacing the province data built earlier in
     * OooO0o0.
     */
    public final void onVerifyComplete() {
        setupProvinceList();
        setupDownloadList();
    }

    /**
     * The dialog is created on first use and reused, with only its city and state replaced on each
     * call.
     */
    public final void showCityDialog(OfflineMapCity city) {
        try {
            if (cityDialog == null) {
                cityDialog = new CityDialog(OooOO0, offlineManager);
            }
            cityDialog.setCity(city.getState(), city.getCity());
            cityDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search mode shows only the result list. Leaving it restores the download list according to
     * its expanded flag and always shows the province list, whose groups keep their collapsed state.
     */
    public final void setSearchMode(boolean searchMode) {
        if (searchMode) {
            downloadPanel.setVisibility(View.GONE);
            provincePanel.setVisibility(View.GONE);
            downloadList.setVisibility(View.GONE);
            provinceList.setVisibility(View.GONE);
            // The header panel is hidden as well, so only the result list remains in search mode.
            searchResultPanel.setVisibility(View.GONE);
            searchResultList.setVisibility(View.VISIBLE);
        } else {
            downloadPanel.setVisibility(View.VISIBLE);
            provincePanel.setVisibility(View.VISIBLE);
            searchResultPanel.setVisibility(View.VISIBLE);
            int visibility = downloadExpanded ? View.VISIBLE : View.GONE;
            downloadList.setVisibility(visibility);
            provinceList.setVisibility(View.VISIBLE);
            searchResultList.setVisibility(View.GONE);
        }
    }
}
