/*
 * Fetches texture data through TextureCache, writes it to a fixed file under the map base storage
 * and reports the path to a TextureCallback. register queues the task with TaskScheduler, and
 * runTask does the fetch, skipping all work when networking is disabled. The callback, texture
 * data and cache key are read when runTask runs, so they take effect only if set before then.
 */
package com.amap.api.col.offline;

import android.content.Context;

import com.amap.api.maps.MapsInitializer;
import com.autonavi.base.amap.mapcore.FileUtil;

/**
 * 拉纹理文件并写本地缓存
 */

public final class CustomTextureTask extends MapTask {
    private Context context;
    private TextureCache cache;
    private TextureCallback callback;
    private TextureInfo textureData;

    public CustomTextureTask(Context context) {
        this.context = context;
        if (this.cache == null) {
            cache = new TextureCache(context, "");
        }
    }

    private static String getBaseStorage(Context context) {
        return FileUtil.getMapBaseStorage(context);
    }

    private static void writeFile(String path, byte[] datas) {
        FileUtil.writeDatasToFile(path, datas);
    }

    public final void setCallback(TextureCallback callback) {
        this.callback = callback;
    }

    public final void setTextureData(TextureInfo textureData){
        this.textureData = textureData;
    }

    public final void setCacheKey(String key) {
        if (this.cache != null) {
            this.cache.setCacheKey(key);
        }
    }

    public final void release() {
        // With the cache null, a later runTask skips both the fetch and the callback.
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

            if (this.cache != null) {
                TextureCache.TextureEntry entry = (TextureCache.TextureEntry) this.cache.fetch();
                String filePath = null;
                if (entry != null && entry.data != null) {
                    // Each successful fetch overwrites the same custom_texture_data file.
                    filePath = getBaseStorage(context) + "/" + "custom_texture_data";
                    // 保存到本地
                    writeFile(filePath, entry.data);
                }
                // Called even when nothing was fetched, with a null path, and passes back the
                // TextureInfo set earlier.
                if (this.callback != null) {
                    this.callback.onTextureReady(filePath,textureData);
                }
            }
            StatsReporter.report(this.context, TimeUtil.now());
        } catch (Throwable e) {
            StatsReporter.logException(e, "CustomStyleTask", "download customStyle");
            e.printStackTrace();
        }
    }

    public interface TextureCallback {
        void onTextureReady(String filePath,TextureInfo textureInfo);
    }
}
