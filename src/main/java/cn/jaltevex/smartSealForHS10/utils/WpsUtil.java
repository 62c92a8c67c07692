/*
 * Opens a document in WPS through an explicit Intent and listens for its save and close broadcasts
 * with a receiver that stays registered for the whole session. openDocument builds the Uri, sets
 * the WPS extras, registers the receiver and starts WPS. Each save broadcast calls doRequest with
 * the saved path, and the close broadcast unregisters the receiver and calls doFinish. All
 * settings come from the constructor, and wpsInterface must not be null because the receiver calls
 * it without a check.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 用WPS打开文档：只读或可编辑，WPS保存时回调doRequest，关闭时回调doFinish
 */
public class WpsUtil {

    private static final String WPS_PACKAGE = "cn.wps.moffice_eng";
    private static final String WPS_ACTIVITY = "cn.wps.moffice.documentmanager.PreStartActivity2";
    private static final String ACTION_SAVE = "cn.wps.moffice.file.save";
    private static final String ACTION_CLOSE = "cn.wps.moffice.file.close";

    private Activity activity;
    private String savePath;
    private String filePath;
    private boolean canEdit;
    private WpsInterface wpsInterface;

    /**
     * One receiver per WpsUtil; it stays registered from openDocument until a close broadcast
     * arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SAVE.equals(intent.getAction())) {
                String path = intent.getStringExtra("SavePath");
                // When the broadcast carries no SavePath, the original filePath is reported
                // instead.
                wpsInterface.doRequest(path == null ? filePath : path);
            } else if (ACTION_CLOSE.equals(intent.getAction())) {
                // Unregistering here ends the session; a later openDocument registers the receiver
                // again.
                activity.unregisterReceiver(receiver);
                wpsInterface.doFinish();
            }
        }
    };

    /**
     * @param savePath     WPS另存的路径，空则不另存
     * @param filePath     文档地址（http地址或本地路径）
     * @param canEdit      true可编辑，false只读
     * @param wpsInterface 保存和关闭的回调
     */
    public WpsUtil(Activity activity, String savePath, String filePath, boolean canEdit, WpsInterface wpsInterface) {
        this.activity = activity;
        this.savePath = savePath;
        this.filePath = filePath;
        this.canEdit = canEdit;
        this.wpsInterface = wpsInterface;
    }

    public void openDocument() {
        // Any address starting with "http", https included, is passed on as a web Uri. Anything
        // else is treated as a local path and shared through FileProvider, which throws
        // IllegalArgumentException if the file lies outside the provider's configured paths.
        Uri uri = filePath.startsWith("http") ? Uri.parse(filePath)
                : FileProvider.getUriForFile(activity, "cn.jaltevex.smartSealForHS10.fileProvider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(WPS_PACKAGE, WPS_ACTIVITY));
        intent.setData(uri);
        // NEW_TASK starts WPS as a separate task, and the read grant lets it open the content Uri
        // from FileProvider.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("OpenMode", canEdit ? "Normal" : "ReadOnly");
        // Requests the save and close broadcasts that the receiver listens for.
        intent.putExtra("SendSaveBroad", true);
        intent.putExtra("SendCloseBroad", true);
        intent.putExtra("ThirdPackage", activity.getPackageName());
        if (savePath != null && !savePath.isEmpty()) {
            intent.putExtra("SavePath", savePath);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SAVE);
        filter.addAction(ACTION_CLOSE);
        // The receiver is registered before startActivity so no broadcast can arrive unheard;
        // startActivity throws ActivityNotFoundException when that WPS component is missing.
        activity.registerReceiver(receiver, filter);
        activity.startActivity(intent);
    }

    public interface WpsInterface {
        /**
         * WPS保存了文档
         */
        void doRequest(String path);

        /**
         * WPS关闭了文档
         */
        void doFinish();
    }
}
