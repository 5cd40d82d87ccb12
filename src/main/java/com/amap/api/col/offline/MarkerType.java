/*
 * Lists the marker kinds, with unknown as the first constant.
 */
package com.amap.api.col.offline;

public enum MarkerType {
    /**
     * 未知的类型
     */
    unknown,
    /**
     * 普通Marker
     */
    marker_default,
    marker_gps_no_sharing
}
