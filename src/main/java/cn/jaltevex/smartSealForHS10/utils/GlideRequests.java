/*
 * Extends Glide's RequestManager so that the requests it starts are typed as GlideRequest and the
 * options it stores are GlideOptions. The as method builds every GlideRequest, and the inherited
 * as-prefixed, load and download methods reach it through the superclass, so their overrides here
 * only narrow the return type. Plain RequestOptions are wrapped by setRequestOptions before the
 * superclass keeps them.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode,
                         @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Glide's typed entry points all end in a call to as, so the casts in the overrides below
        // rely on this method returning a GlideRequest.
        return new GlideRequest<>(this.glide, this, resourceClass, this.context);
    }

    @NonNull
    @Override
    public GlideRequests applyDefaultRequestOptions(
            @NonNull RequestOptions options) {
        // The superclass returns this manager, so the cast only narrows it to GlideRequests and
        // keeps fluent calls on the subclass type.
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options that are already GlideOptions are stored as they are. Any other RequestOptions
        // are copied onto a fresh GlideOptions, so the stored options always have the GlideOptions
        // type.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    @NonNull
    @Override
    public GlideRequests setDefaultRequestOptions(
            @NonNull RequestOptions toAdd) {
        // Narrows the returned manager in the same way as applyDefaultRequestOptions.
        return (GlideRequests) super.setDefaultRequestOptions(toAdd);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        // The result is typed Drawable rather than Bitmap because Glide loads each model through
        // asDrawable; asBitmap is the way to get a Bitmap.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {
        // Catch-all overload for models without a typed overload. The model type must be one Glide
        // has a loader for.
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {
        // The request targets File, so it yields the cached file rather than a decoded image.
        return (GlideRequest<File>) super.downloadOnly();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> asFile() {
        // Unlike downloadOnly, this only sets the File resource type and adds no download-specific
        // options.
        return (GlideRequest<File>) super.asFile();
    }
}
