/*
 * Fetches a custom map style over the network and keeps a local copy in the app cache directory,
 * with its last-modified value in preferences. runTask, queued by register through TaskScheduler,
 * first hands any cached bytes to the callback. It then fetches through StyleFileCache and, when
 * the reply does not parse as JSON, delivers it to the StyleCallback or straight to the map
 * delegate before saving it. The first constructor wires a map delegate and leaves the callback
 * and cache directory unset; the second wires a callback, style type and key. After release the
 * cache is null, so runTask skips the fetch.
 */
package com.amap.api.col.offline;

import android.content.Context;

import com.amap.api.maps.MapsInitializer;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;
import com.autonavi.base.amap.mapcore.FileUtil;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉新样式文件并写本地缓存
 */

public final class CustomStyleTask extends MapTask {
    private String styleFileName = null;
    private Context context;
    private StyleFileCache cache;
    private int styleType = 0;
    private IAMapDelegate mapDelegate;
    private CustomStyleTask.StyleCallback callback;
    private String cacheDir = null;

    /**
     * Prefix of the cache key; only setStyleKey sets it, and it stays null otherwise.
     */
    private String styleKey = null;

    public CustomStyleTask(Context context, IAMapDelegate iAMapDelegate) {
        this.context = context;
        this.mapDelegate = iAMapDelegate;
        if (this.cache == null) {
            cache = new StyleFileCache(context, "");
        }
    }

    public CustomStyleTask(Context context, StyleCallback callback, int styleType, String styleKey) {
        this.context = context;
        this.callback = callback;
        this.styleType = styleType;
        if (this.cache == null) {
            // Any non-zero style type passes true as the third StyleFileCache argument.
            cache = new StyleFileCache(context, "", styleType == 0 ? false : true);
        }
        cache.setStyleId(styleKey);
        // Local file name, e.g. styleType 1 and key "abc" give "1abc.amapstyle", and a null key
        // gives "1.amapstyle".
        styleFileName = this.styleType + (styleKey == null ? "" : styleKey) + (".amapstyle");
        // Only this constructor sets cacheDir, so with the other one readStyleFile returns null
        // and saveStyleFile writes nothing.
        cacheDir = context.getCacheDir().getPath();
    }

    /**
     * 保存样式文件的上次修改时间
     */
    private void saveLastModified(String styleKey, String lastModified) {
        if (styleKey == null || lastModified == null) {
            return;
        }
        // Stored in the amap_style_config preferences under "lastModified" plus the key, which is
        // the same key readLastModified reads.
        PrefsHelper.putValue(context, "amap_style_config", "lastModified" + styleKey, lastModified);
    }

    /**
     * 缓存样式文件到本地
     */
    private void saveStyleFile(String styleFileName, byte[] datas) {
        if (styleFileName == null || datas == null || cacheDir == null) {
            return;
        }

        FileUtil.saveFileContents(cacheDir + File.separator + styleFileName, datas);
    }

    private byte[] readStyleFile(String styleFileName) {
        if (styleFileName == null) {
            return null;
        }

        if (cacheDir != null) {
            return FileUtil.readFileContents(cacheDir + File.separator + styleFileName);
        }
        return null;
    }

    private String readLastModified(String styleFileName) {
        if (styleFileName == null) {
            return null;
        }

        Object lastModified = PrefsHelper.getValue(context, "amap_style_config", "lastModified" + styleFileName, "");
        if (lastModified instanceof String && lastModified != "") {
            return (String) lastModified;
        }
        return null;
    }

    public final void setStyleKey(String styleKey) {
        if (this.cache != null) {
            // Keeps the cache's key and the local key prefix in step.
            this.cache.setStyleKey(styleKey);
        }
        this.styleKey = styleKey;
    }

    public final void release() {
        context = null;
        if (this.cache != null) {
            this.cache = null;
        }
    }

    /**
     * 注册到任务调度
     */
    public final void register() {
        TaskScheduler.getInstance().addTask(this);
    }

    @Override
    public final void runTask() {
        try {
            if (!MapsInitializer.getNetWorkEnable()) {
                return;
            }
            // 拉取网络最新样式文件，覆盖本地文件
            if (this.cache != null) {
                // One key serves both the cached file and the last-modified entry. For example,
                // styleKey "abc" with file "1abc.amapstyle" gives "abc1abc.amapstyle". If styleKey
                // is unset, Java string concatenation puts the text "null" at the front.
                String btt = this.styleKey + styleFileName;
                String lastModified = readLastModified(btt);
                if (lastModified != null) {
                    // Hands the stored last-modified value to the cache before the fetch.
                    this.cache.setLastModified(lastModified);
                }
                byte[] bytes = readStyleFile(btt);
                if (this.callback != null) {
                    if (this.callback != null && bytes != null) {
                        // The local copy reaches the callback before the fetch, whatever the fetch
                        // then returns.
                        this.callback.onStyleCached(bytes, styleType);
                    }
                }
                StyleFileCache.CacheEntry entry = (StyleFileCache.CacheEntry) this.cache.fetch();
                if (entry != null && entry.data != null) {
                    JSONObject jSONObject = null;
                    try {
                        String str = new String(entry.data);
                        jSONObject = new JSONObject(str);
                    } catch (JSONException e) {
                    }

                    // 返回内容不是 JSON 时才视为样式数据
                    if (jSONObject == null) {
                        if (this.callback != null) {
                            // onStyleUpdated fires only when the fetched bytes differ from the
                            // local copy. Equal bytes are still rewritten below.
                            if (!Arrays.equals(entry.data, bytes)) {
                                this.callback.onStyleUpdated(entry.data, styleType);
                            }
                        } else {
                            if (this.mapDelegate != null) {
                                // Without a callback, the bytes go to the map together with its
                                // current custom-style switch.
                                boolean enabled = this.mapDelegate.getMapConfig().isCustomStyleEnable();
                                this.mapDelegate.setCustomMapStyle(enabled, entry.data);
                            }
                        }
                        saveStyleFile(btt, entry.data);
                        saveLastModified(btt, entry.lastModified);
                    }
                }
            }
            // Reached on every path except disabled networking or an exception.
            StatsReporter.report(this.context, TimeUtil.now());
            if (this.mapDelegate != null) {
                this.mapDelegate.setRunLowFrame(false);
            }
        } catch (Throwable e) {
            // Any failure, including one thrown by a callback, is logged and swallowed here, so it
            // never leaves runTask.
            StatsReporter.logException(e, "CustomStyleTask", "download customStyle");
            e.printStackTrace();
        }
    }

    /**
     * onStyleCached receives the local copy and onStyleUpdated a fetched copy that differs from
     * it. Both carry the style type given to the constructor.
     */
    public interface StyleCallback {
        void onStyleUpdated(byte[] styleData, int styleType);

        void onStyleCached(byte[] styleData, int styleType);
    }

}
