/*
 * Glide model loader from GlideUrl to InputStream that keeps the OkHttpClient handed to its
 * constructor. Its nested Factory holds one lazily created OkHttpClient in a static field, so
 * every Factory shares the same client.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private OkHttpClient mOkHttpClient;

    public OkHttpGlideUrlLoader(OkHttpClient okHttpClient) {
        this.mOkHttpClient = okHttpClient;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {


        /**
         * volatile is needed for the double-checked locking in getOkHttpClient: a thread that sees
         * a non-null reference also sees a fully constructed client.
         */
        private static volatile OkHttpClient sOkHttpClient;

        /**
         * The second null check inside the lock stops two threads that both passed the first check
         * from each creating a client.
         */
        private static OkHttpClient getOkHttpClient() {
            if (sOkHttpClient == null) {
                synchronized (Factory.class) {
                    if (sOkHttpClient == null) {
                        sOkHttpClient = new OkHttpClient();
                    }
                }
            }
            return sOkHttpClient;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return null;
        }

        @Override
        public void teardown() {

        }
    }

    @Nullable
    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull GlideUrl glideUrl, int width, int height, @NonNull Options options) {
        return null;
    }

    @Override
    public boolean handles(@NonNull GlideUrl glideUrl) {
        return false;
    }
}
