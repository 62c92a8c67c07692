/*
 * Loads images into an ImageView through the generated GlideApp API, optionally with a placeholder
 * that is shown while loading and on error, or with a low-resolution thumbnail shown first.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.widget.ImageView;

/**
 * 用Glide加载网络或本地图片到ImageView
 */
public class ImageUtil {

    public static void loadAvatarImage(String url, ImageView imageView, int placeholder) {
        // Glide binds the request to the view's context and follows its lifecycle. This builds the
        // same request as the four-argument loadImage below.
        GlideApp.with(imageView.getContext())
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    public static void loadImage(String url, ImageView imageView, int placeholder) {
        GlideApp.with(imageView.getContext())
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    public static void loadImage(String url, ImageView imageView) {
        GlideApp.with(imageView.getContext())
                .load(url)
                .into(imageView);
    }

    public static void loadThumbnail(String url, ImageView imageView, int placeholder) {
        GlideApp.with(imageView.getContext())
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .thumbnail(0.1f)
                .into(imageView);
    }
}
