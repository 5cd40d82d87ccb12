// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): words for a
// city's download state (codes as the offline-map page draws them).
package com.amap.api.col.offline;

final class OfflineStates {
    private OfflineStates() {
    }

    static String describe(int state) {
        switch (state) {
            case 0: return "下载中";
            case 1: return "解压中";
            case 2: return "等待中";
            case 3: return "暂停";
            case 4: return "已下载";
            case 6: return "未下载";
            case 7: return "已下载-有更新";
            default: return "下载出现异常";
        }
    }
}
