/*
 * Downloads a file from an absolute URL with a one-off Retrofit instance and delivers the Retrofit
 * callback on the main thread.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * 附件下载：用Retrofit按完整地址下载文件（LoadFileApi），回调在主线程
 */
public class LoadFileModel {

    public static void loadPdfFile(String url, Callback<ResponseBody> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpUrl.get(url).resolve("/"))
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Posting to the main looper lets the callback touch views directly.
                        handler.post(command);
                    }
                })
                .build();
        LoadFileApi loadFileApi = retrofit.create(LoadFileApi.class);
        loadFileApi.loadPdfFile(url).enqueue(callback);
    }
}
