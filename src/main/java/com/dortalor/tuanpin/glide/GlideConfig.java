/*
 * Sets up the app-wide Glide instance. Image URL fetches go through an OkHttp client. Disk cache
 * is a 500 MB directory under the app cache dir, and memory cache and bitmap pool are 1.2 times
 * Glide's computed defaults. Glide calls applyOptions while it builds its singleton and
 * registerComponents afterwards to fill the registry.
 */
package com.dortalor.tuanpin.glide;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

import com.bumptech.glide.module.AppGlideModule;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.request.RequestOptions;
import com.dortalor.tuanpin.R;

import app.data.HttpClientHolder;

import java.io.File;
import java.io.InputStream;

public final class GlideConfig extends AppGlideModule {
    /**
     * Returning false stops Glide from scanning AndroidManifest for legacy GlideModule entries.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
                                   @NonNull Registry registry) {
        // replace removes every loader already registered for GlideUrl to InputStream and installs
        // the OkHttp factory, so network image loads use the client held by HttpClientHolder.
        registry.replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(HttpClientHolder.INSTANCE.getClient()));
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder builder) {
        //自定义存储路径
        File diskCacheDir = new File(context.getCacheDir(), "glide");
        //确保路径可用
        if (diskCacheDir.exists() && diskCacheDir.isFile()) {
            // A plain file with this name would make mkdirs fail, so it is removed first.
            diskCacheDir.delete();
        }
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
        //存储路径更改为文件夹的路径
        builder.setDiskCache(() -> createDiskCacheFactory(diskCacheDir));
        //扩大图片缓存
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .build();
        // Glide derives these from device memory and screen size. Each is scaled by 1.2 below,
        // e.g. 20,000,000 bytes becomes 24,000,000, truncated to int by the cast.
        final int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        final int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        builder.setMemoryCache(new LruResourceCache((int) (defaultMemoryCacheSize * 1.2)));
        builder.setBitmapPool(new LruBitmapPool((int) (defaultBitmapPoolSize * 1.2)));

        // 设置全局默认配置
        builder.setDefaultRequestOptions(new RequestOptions()
                .placeholder(R.drawable.morentu)
                .error(R.drawable.morentu)
        );
    }


    /**
     * 创建磁盘缓存
     */
    private static DiskCache createDiskCacheFactory(File diskCacheDir) {
        // 1024 * 1024 * 500 is 524,288,000 bytes, which still fits in an int. The factory lambda
        // defers this call until Glide first needs the disk cache.
        return DiskLruCacheWrapper.create(diskCacheDir, 1024 * 1024 * 500);//磁盘缓存位置 和缓存大小
    }
}
