// Stand-in for the FlowLayout library (com.zhy.view.flowlayout): the adapter giving a TagFlowLayout its tags.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the tag items (a null list is empty) and the positions shown as selected. getView makes
 * the view of one tag.
 */
public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;
    private final Set<Integer> mSelectedPositions = new HashSet<>();
    private boolean mSelectionSet;
    private TagFlowLayout mLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Marks these positions as selected, the others as not selected. Once called, a click on a tag
     * makes that tag the selected one.
     */
    public void setSelectedList(int... positions) {
        mSelectedPositions.clear();
        for (int position : positions) {
            mSelectedPositions.add(position);
        }
        mSelectionSet = true;
        if (mLayout != null) {
            mLayout.showSelection();
        }
    }

    int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    View createView(FlowLayout parent, int position) {
        return getView(parent, position, mTagDatas.get(position));
    }

    boolean isSelected(int position) {
        return mSelectedPositions.contains(position);
    }

    /**
     * A click always leaves only the clicked tag selected, and only once setSelectedList was
     * called; the library's TagFlowLayout instead toggles the clicked tag within its max_select
     * limit.
     */
    void onClicked(int position) {
        if (mSelectionSet) {
            mSelectedPositions.clear();
            mSelectedPositions.add(position);
            mLayout.showSelection();
        }
    }

    void attach(TagFlowLayout layout) {
        mLayout = layout;
    }
}
