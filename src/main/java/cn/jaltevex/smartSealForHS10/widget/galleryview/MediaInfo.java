package cn.jaltevex.smartSealForHS10.widget.galleryview;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * One picture of the gallery: the loader that knows where it comes from and how to show it.
 */
public class MediaInfo implements Serializable {

    private MediaLoader loader;

    public static MediaInfo mediaLoader(MediaLoader loader) {
        MediaInfo info = new MediaInfo();
        info.loader = loader;
        return info;
    }

    public MediaLoader getLoader() {
        return loader;
    }

    /**
     * Loads one picture into an image view; kept with the page's arguments, so it is Serializable.
     */
    public interface MediaLoader extends Serializable {
        void loadMedia(Context context, ImageView imageView);
    }
}
