/*
 * Mirrors the RequestOptions API with return types narrowed to GlideRequestOptions, so a reusable
 * option set can be chained and later handed to a builder's apply. Each override delegates to the
 * superclass and casts the result; all state stays in the superclass. The casts hold because chain
 * calls return this object or, after autoClone, a clone, and cloning keeps the runtime class.
 */
package com.dortalor.tuanpin.glide;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions {
    /**
     * Picks which data, source or transformed, goes to the disk cache.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * Copies the options that are explicitly set in the argument over this object's.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        return (GlideRequestOptions) super.apply(requestOptions);
    }

    /**
     * Locks this object; later calls then work on copies, so a shared options instance stays
     * unchanged.
     */
    @NonNull
    @Override
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    /**
     * Fills the target and crops what overflows; fails for resource types without a matching
     * transformation.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    /**
     * Shrinks to fit inside the target, never scaling up.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    /**
     * Independent copy that can be changed without touching this one.
     */
    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * Center-crops and masks the result to a circle.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    /**
     * Resource class to decode before transcoding.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    /**
     * Keeps bitmaps readable by software code.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions disallowHardwareConfig() {
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    /**
     * Shows animated images as a single frame.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    /**
     * Removes every transformation set so far.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    /**
     * Scaling applied while decoding, before transformations.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    /**
     * Quality from 0 to 100, used by lossy encode formats.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions encodeQuality(@IntRange(from = 0L, to = 100L) int quality) {
        return (GlideRequestOptions) super.encodeQuality(quality);
    }

    /**
     * Format for bitmaps written to the disk cache.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    /**
     * Error drawable shown when a load fails.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions error(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    /**
     * Drawable form; null clears the error image.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions error(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    /**
     * Drawable form; shown when the model is null.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions fallback(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.fallback(drawable);
    }

    /**
     * Shown when the model is null, in place of the error image.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions fallback(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.fallback(resourceId);
    }

    /**
     * Fits inside the target, keeping the aspect ratio.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    /**
     * Crops where possible, skipping resource types that have no matching transformation.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    /**
     * Video frame time in microseconds, 0 or more.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions frame(@IntRange(from = 0L) long frameTimeUs) {
        return (GlideRequestOptions) super.frame(frameTimeUs);
    }

    /**
     * Preferred Bitmap config for decoding.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions format(@NonNull com.bumptech.glide.load.DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    /**
     * Freezes these options; later changes throw unless autoClone was used.
     */
    @NonNull
    @Override
    public GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    /**
     * True turns a cache miss into a failed load.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions onlyRetrieveFromCache(boolean onlyFromCache) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyFromCache);
    }

    /**
     * Circle crop that is skipped where it cannot apply.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    /**
     * centerInside that is skipped where it cannot apply.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    /**
     * fitCenter that is skipped where it cannot apply.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    /**
     * Optional transformation bound to one resource class.
     */
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequestOptions optionalTransform(@NonNull Class<Y> resourceClass,
                                                    @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * Optional Bitmap transformation.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    /**
     * Square target, e.g. 120 means 120 x 120.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions override(int size) {
        return (GlideRequestOptions) super.override(size);
    }

    /**
     * Exact target size in pixels.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    /**
     * Required transformation for resourceClass; missing matches fail the load.
     */
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequestOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.transform(resourceClass, transformation);
    }

    /**
     * Stores an Option value that also feeds the cache key.
     */
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    /**
     * Drawable resource shown while loading.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    /**
     * Drawable shown while loading; null clears it.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    /**
     * Queue priority for loads using these options.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * Extra cache-key part; change it to force a reload.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions signature(@NonNull Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    /**
     * Fraction of the target size, 0 to 1.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Theme for resolving resource drawables.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
        return (GlideRequestOptions) super.theme(theme);
    }

    /**
     * True bypasses the memory cache for reads and writes.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * Timeout in milliseconds, 0 or more.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions timeout(@IntRange(from = 0) int timeoutMillis) {
        return (GlideRequestOptions) super.timeout(timeoutMillis);
    }

    /**
     * Single required Bitmap transformation.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Allows an unbounded executor for source fetches.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
    }

    @Deprecated
    @SafeVarargs
    @NonNull
    @CheckResult
    @Override
    public final GlideRequestOptions transforms(@NonNull Transformation... transformations) {
        return (GlideRequestOptions) super.transforms(transformations);
    }

    @SafeVarargs
    @NonNull
    @CheckResult
    @Override
    public final GlideRequestOptions transform(@NonNull Transformation... transformations) {
        return (GlideRequestOptions) super.transform(transformations);
    }

    /**
     * Lets animated resources decode on the animation executor.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideRequestOptions) super.useAnimationPool(useAnimationPool);
    }
}
