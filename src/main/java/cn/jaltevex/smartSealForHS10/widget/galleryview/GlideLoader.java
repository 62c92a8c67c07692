/*
 * Gallery loader that keeps only a URL string, so it can be serialized, and on each load has Glide
 * fetch that URL into the view, showing iv_default until the image arrives.
 */
package cn.jaltevex.smartSealForHS10.widget.galleryview;

import android.content.Context;
import android.widget.ImageView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.GlideApp;

/**
 * Loads a picture of the gallery from its URL with Glide.
 */
public class GlideLoader implements MediaInfo.MediaLoader {

    private String url;

    public GlideLoader(String url) {
        this.url = url;
    }

    @Override
    public void loadMedia(Context context, ImageView imageView) {
        GlideApp.with(context).load(url).placeholder(R.drawable.iv_default).into(imageView);
    }
}
