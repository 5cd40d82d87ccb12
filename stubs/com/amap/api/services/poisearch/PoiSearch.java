// Stand-in for the AMap search SDK (com.amap.api.services): place search by keyword, answered from
// the stand-in's place list (core.Places) through the main looper, as the server's answer would
// arrive. Code 1000 is success, 1901 an invalid query (blank keyword).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** keyword, type and city of a search, and which page of how many places to answer. */
    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        /** Pages count from 1. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * A place matches when its area, street address or name holds the keyword, or when the keyword
     * (say a full address) holds the place's area: the places of that district.
     */
    public void searchPOIAsyn() {
        // Only the keyword is read here; the query's type and city are kept but play no part,
        // where AMap uses both in its search.
        final String keyword = query.keyword == null ? "" : query.keyword.trim();
        final ArrayList<PoiItem> page = new ArrayList<>();
        int code = 1000;
        if (keyword.isEmpty()) {
            code = 1901;
        } else {
            ArrayList<PoiItem> found = new ArrayList<>();
            for (PoiItem place : Places.load()) {
                String area = Places.area(place);
                if ((area + place.getSnippet() + place.getTitle()).contains(keyword)
                        || (!area.isEmpty() && keyword.contains(area))) {
                    found.add(place);
                }
            }
            int from = Math.max(0, (query.pageNum - 1) * query.pageSize);
            for (int i = from; i < found.size() && i < from + query.pageSize; i++) page.add(found.get(i));
        }
        final int rCode = code;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onPoiSearched(rCode == 1000 ? new PoiResult(page) : null, rCode);
        });
    }
}
