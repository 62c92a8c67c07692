/*
 * Installs itself as the process-wide handler for uncaught exceptions. For each crash it writes
 * the time, app version, device, thread and stack trace to a text file under the app's files/crash
 * directory. It hands that file to OkHttpUtil for upload together with the stored "equipSN" and
 * "user_id" values, then passes the exception on to the handler that was installed before. init
 * must run first, because saveCrashInfo reads mContext and the chaining depends on the
 * mDefaultHandler captured there.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.content.Context;
import android.os.Build;

import cn.jaltevex.smartSealForHS10.BuildConfig;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 崩溃日志收集：未捕获的异常写入日志文件并上传服务器，等上传结束（至多3秒）再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * The handler that was active before init; when it is null the exception stops here.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping a second registration keeps mDefaultHandler from pointing back at this
        // instance, which would make uncaughtException call itself forever.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null result means no file was written, so the upload and the wait are skipped and the
        // exception goes straight to the previous handler.
        File log = saveCrashInfo(thread, ex);
        if (log != null) {
            final CountDownLatch uploaded = new CountDownLatch(1);
            OkHttpUtil.postEnqueueUploadByFile(UrlConstants.ROOTURL + UrlConstants.UPLOAD_ERROR_LOG, log,
                    SPUtil.getString("equipSN"), SPUtil.getString("user_id"), new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onFailed(String msg) {
                            LogUtil.e("崩溃日志上传失败：" + msg);
                            uploaded.countDown();
                        }

                        @Override
                        public void onSucceed(String data) {
                            LogUtil.d("崩溃日志已上传");
                            uploaded.countDown();
                        }
                    });
            // 默认处理会结束进程：先给上传留出时间（崩溃在主线程时回调无法执行，等满3秒）
            try {
                // A timeout, where await returns false, and an interruption are both ignored;
                // either way control continues to the previous handler.
                uploaded.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private File saveCrashInfo(Thread thread, Throwable ex) {
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).format(new Date());
        File dir = new File(mContext.getFilesDir(), "crash");
        File log = new File(dir, "crash_" + time + ".txt");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Try-with-resources closes the writer before the return below takes effect, and any
        // failure to open or write the file is logged and yields null.
        try (PrintWriter writer = new PrintWriter(new FileWriter(log))) {
            writer.println("time: " + time);
            writer.println("version: " + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")");
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            return log;
        } catch (Exception e) {
            LogUtil.e("崩溃日志写入失败：" + e.getMessage());
            return null;
        }
    }
}
