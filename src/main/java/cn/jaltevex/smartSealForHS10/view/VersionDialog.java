/*
 * Shows a dialog that cannot be dismissed from outside, comparing the installed and new version
 * numbers and listing the new version's notes. On update it downloads the APK on a background
 * thread into a fixed external-storage folder and then starts the system package installer. The
 * worker thread reports to mHandler: what 0 carries percent progress, 1 carries the finished File,
 * and 2 carries the failed file path. mIsDownloading and mIsCancled are shared by the click
 * listeners, the download loop and the handler. If a file for that version already exists and its
 * archive versionName matches, it is installed without downloading; otherwise it is deleted and
 * fetched again.
 */
package cn.jaltevex.smartSealForHS10.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.VersionBean;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.utils.FileUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * @Desc 下载最新版本apk的弹窗
 */

public class VersionDialog extends BaseDialog {

    /**
     * Download folder; the file name is added later with dots in the version turned into
     * underscores, e.g. "1.2.3" gives sealphone_1_2_3.apk, and both click listeners build that
     * same name.
     */
    private static final String DOWNLOAD_APK_PATH = Environment.getExternalStorageDirectory().getPath() +
            "/com.jaltevex.seal.phone/download/apk/";
    private LinearLayout mllUpdateVersionTop;
    private TextView mTvUpdateTitle;
    private LinearLayout mllUpdateVersionOld;
    private LinearLayout mllUpdateVersionNew;
    private LinearLayout mLayoutForceUpdate;
    private LinearLayout mllUpdateButtons;
    private TextView mTvUpdateVersionOld;
    private TextView mTvUpdateVersionNew;
    private TextView mTvVersionContent;
    private Button mBtnCancel;
    private Button mBtnUpdate;
    private LinearLayout mLayoutProgress;
    private NumberProgressBar mPbBar;
    private TextView mTvTitle;
    /**
     * Set by the worker thread before downloading and cleared by the handler; the cancel listener
     * reads it to decide whether a partial file must be deleted.
     */
    private boolean mIsDownloading = false;

    /**
     * Nothing shown here changes this, so the cancel button reads "退出" and ends the process.
     */
    private boolean mIsForceUpdate = true;

    /**
     * Set only by the cancel listener in non-forced mode; it stops the download loop and
     * suppresses the failure toast.
     */
    private boolean mIsCancled = false;
    private ImageView mImgUpdateTop;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //更新进度
                    // obj is the boxed Integer percent that downloadFile sends, normally 0 to 100.
                    int progress = (int) msg.obj;
                    mPbBar.setProgress(progress);
                    break;
                case 1://下载成功后的操作,安装
                    mIsDownloading = false;
                    // obj is the File built in the update listener; after the installer starts,
                    // the normal layout returns so the user can retry.
                    openApkFile(getContext(), (File) msg.obj);

                    showUpdateButtons();
                    break;
                case 2: //下载失败后的操作,删除已经下载的文件
                    mIsDownloading = false;
                    // A cancelled download has already dismissed the dialog, so no toast or layout
                    // change is done.
                    if (mIsCancled) return;
                    // obj is the full path string, used to remove the partial file.
                    FileUtil.deleteFile(msg.obj.toString());
                    Toast.makeText(getContext(), "更新失败", Toast.LENGTH_SHORT).show();

                    showUpdateButtons();
                    break;
                default:
                    break;
            }
        }
    };

    /** Shows the dialog's details and buttons again, with update enabled, once a download is over. */
    private void showUpdateButtons() {
        // Undoes, step by step, every view change made by the update click listener, so the two
        // must be changed together.
        mBtnUpdate.setEnabled(true);
        mBtnUpdate.setText("立即更新");
        mllUpdateVersionTop.setVisibility(View.VISIBLE);
        mTvUpdateTitle.setTextColor(Color.WHITE);
        mTvUpdateTitle.setBackgroundResource(R.drawable.bg_blue3_corner_top);
        mllUpdateVersionOld.setVisibility(View.VISIBLE);
        mllUpdateVersionNew.setVisibility(View.VISIBLE);
        mLayoutForceUpdate.setVisibility(View.VISIBLE);
        mllUpdateButtons.setVisibility(View.VISIBLE);
        mTvVersionContent.setVisibility(View.VISIBLE);
        mLayoutProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * versionName is the installed version shown as the old one; version supplies the new version,
     * its notes and the download URL.
     */
    public VersionDialog(final Context context, final VersionBean version, String versionName) {
        super(context);
        // Neither the back key nor a touch outside closes the dialog; only the cancel button
        // dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        View rootView = View.inflate(context, R.layout.dialog_version, null);
        setContentView(rootView);
        setTitle("发现新版本");
        mllUpdateVersionTop = rootView.findViewById(R.id.ll_software_update_top);
        mTvUpdateTitle = rootView.findViewById(R.id.tv_software_update_title);
        mllUpdateVersionOld = rootView.findViewById(R.id.ll_dialog_update_version_old);
        mllUpdateVersionNew = rootView.findViewById(R.id.ll_dialog_update_version_new);
        mLayoutForceUpdate = rootView.findViewById(R.id.dialog_version_layout_forceupdate);
        mllUpdateButtons = rootView.findViewById(R.id.ll_dialog_update_buttons);
        mTvUpdateVersionOld = rootView.findViewById(R.id.dialog_version_old);
        mTvUpdateVersionNew = rootView.findViewById(R.id.dialog_version_new);
        mTvVersionContent = rootView.findViewById(R.id.dialog_version_tv_content);
        mBtnCancel = rootView.findViewById(R.id.dialog_version_btn_cancel);
        mBtnUpdate = rootView.findViewById(R.id.dialog_version_btn_update);
        mLayoutProgress = rootView.findViewById(R.id.dialog_version_layout_progress);
        mLayoutProgress.setVisibility(View.INVISIBLE);
        mPbBar = rootView.findViewById(R.id.dialog_progress_pb_progressbar);
        mPbBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);

        // The format puts a literal "0" before the version, e.g. "1.2" is shown as "01.2".
        mTvUpdateVersionOld.setText(String.format(Locale.CHINA, "当前版本号 ：0%s", versionName));
        mTvUpdateVersionNew.setText(String.format(Locale.CHINA, "更新版本号 ：0%s", version.getSoftwareVersion()));

        String content = version.getVersionDescribe();
        // Guarded because replace cannot run on null; each "|" becomes a line break, so "a|b"
        // shows two lines.
        if (!TextUtils.isEmpty(content)) {
            content = content.replace("|", "\n");
        }
        mTvVersionContent.setText(content);

        // Chosen once here from mIsForceUpdate.
        mBtnCancel.setText(mIsForceUpdate ? "退出" : "取消");
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果正在下载取消的时候，删除已经下载好的文件
                if (mIsDownloading) {
                    // Must match the name built in the update listener, or the wrong file is
                    // deleted.
                    String apkFileName = "sealphone_" + version.getSoftwareVersion().replace(".", "_") + ".apk";
                    FileUtil.deleteFile(VersionDialog.DOWNLOAD_APK_PATH + apkFileName);
                }
                if (mIsForceUpdate) {
                    // Ends the whole process, so the dismiss below runs only on the non-forced
                    // path.
                    System.exit(0);
                } else {
                    mIsCancled = true;
                }
                dismiss();
            }
        });

        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the details and buttons and shows the progress bar at 0; showUpdateButtons
                // reverses each step.
                mllUpdateVersionTop.setVisibility(View.GONE);
                mTvUpdateTitle.setTextColor(Color.BLACK);
                mTvUpdateTitle.setBackgroundResource(R.drawable.bg_white_corner_top);
                mllUpdateVersionOld.setVisibility(View.GONE);
                mllUpdateVersionNew.setVisibility(View.GONE);
                mLayoutForceUpdate.setVisibility(View.GONE);
                mllUpdateButtons.setVisibility(View.GONE);
                mTvVersionContent.setVisibility(View.GONE);
                // Disabled so a second tap cannot start another download thread.
                mBtnUpdate.setEnabled(false);
                mBtnUpdate.setText("更新中");
                mLayoutProgress.setVisibility(View.VISIBLE);
                mPbBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);
                mPbBar.setProgress(0);

                //获取本地路径
                final String saveFilePath = VersionDialog.DOWNLOAD_APK_PATH;
                final String apkFileName = "sealphone_" + version.getSoftwareVersion().replace(".", "_") + ".apk";
                final File file = new File(saveFilePath + apkFileName);
                //如果文件已经存在
                if (file.exists()) {
                    //需要判断本地存在的apk是否是已更新的版本
                    String installedApkVersion = version.getSoftwareVersion();
                    // Compares the existing file's archive versionName with the server version
                    // string; on a match the file is installed directly.
                    if (same(saveFilePath + apkFileName, installedApkVersion + "")) {
                        openApkFile(getContext(), file);

                        showUpdateButtons();
                        return;
                    } else {
                        //不是则删除文件
                        FileUtil.deleteFile(saveFilePath + apkFileName);
                    }
                }
                //开启线程下载文件
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Set inside the thread, so a cancel tapped before the thread starts still
                        // sees false and deletes nothing.
                        mIsDownloading = true;
                        // For the "private" server type the download URL is prefixed with
                        // UrlConstants.ROOTURL; otherwise it is used as given.
                        if (downloadFile(getContext(), (TextUtils.equals(SPUtil.getString("server_type"),
                                "private") ? UrlConstants.ROOTURL : "") + version.getDownloadUrl(), saveFilePath, apkFileName, mHandler)) {
                            // Success posts the File to install; failure posts the path so the
                            // handler can delete it.
                            mHandler.obtainMessage(1, file).sendToTarget();
                        } else {
                            mHandler.obtainMessage(2, saveFilePath + apkFileName).sendToTarget();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * 安装apk
     */
    private static void openApkFile(Context mContext, File apkFile) {
        // Returns silently when the file is missing or does not end in .apk.
        if (!checkFileEndings(apkFile, "apk")) return;
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT<24) {
            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            // NEW_TASK is needed because the context may not be an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(FileProvider.getUriForFile(mContext, "cn.jaltevex.smartSealForHS10.fileProvider", apkFile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(i);
    }

    /***** 检查文件 *****/
    private static boolean checkFileEndings(File file, String endStr) {
        // True only if the file is non-null, exists and its lowercased path ends in "." plus
        // endStr, so "x.APK" passes for "apk".
        return !(file == null || !file.exists() || !file.getPath().toLowerCase().endsWith("." + endStr));
    }

    private boolean same(String apkPath, String ver) {
        PackageManager pm = getContext().getPackageManager();
        // Returns null when the file cannot be parsed as a package, which makes this method return
        // false.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) { //文件存在
            String versName = info.versionName;
            if (ver.equals(versName)) { //同
                return true;
            }
        }
        return false;
    }

    /***** 下载文件，取消时返回false *****/
    private boolean downloadFile(Context context, String downloadUrl, String saveFolderPath, String fileName, Handler handler) {
        // Each precondition below fails fast with false, before any connection is opened.
        if (TextUtils.isEmpty(downloadUrl)) {
            return false;
        }
        if (!FileUtil.isSDCardExist()) { //sd卡不存在
            return false;
        }
        if (!FileUtil.isHasSDCardPermission(context)) { //应用没有sd权限
            return false;
        }
        if (TextUtils.isEmpty(saveFolderPath)) { //无保存地址
            return false;
        }
        if (TextUtils.isEmpty(fileName)) { //无保存文件名
            return false;
        }
        HttpURLConnection urlConnection = null;
        FileOutputStream os = null;
        try {
            URL url = new URL(downloadUrl);
            // HTTPS connections use the socket factory from OkHttpUtil.createSSLSocketFactory.
            if (downloadUrl.startsWith("https")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(OkHttpUtil.createSSLSocketFactory());
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            // The stored token is sent as the Authorization header.
            urlConnection.setRequestProperty("Authorization", SPUtil.getString("token"));
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(20000);
            urlConnection.connect();
            // Used as the denominator for percent progress.
            int fileLength = urlConnection.getContentLength();
            InputStream in = urlConnection.getInputStream();
            // The target file is placed in the folder that FileUtil.createDirFile returns.
            File file = new File(FileUtil.createDirFile(context, saveFolderPath), fileName);
            //如果文件已经存在则先删除
            if (file.exists()) {
                file.delete();
            }
            os = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int offset;
            int length = 0;
            int oldProg = 0, newProg = 0;
            // Ends with true when read reports end of stream, or with false once mIsCancled is
            // set.
            while (!mIsCancled) {
                offset = in.read(buf);
                if (offset <= 0) {
                    return true;
                }
                length += offset;
                // E.g. 51200 of 102400 bytes gives 50.
                newProg = (int) (((float) length / (float) fileLength) * 100);
                os.write(buf, 0, offset);
                // A message is sent only when the whole percent rises, so the handler gets at most
                // about one per percent.
                if (handler != null && newProg > oldProg) {
                    handler.sendMessage(handler.obtainMessage(0, newProg));
                    oldProg = newProg;
                }
            }
            // Reached only after cancellation.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a bad URL, timeout or I/O error, reports false.
            return false;
        } finally {
            // Runs on every exit, including the return true inside the loop, so the file is closed
            // and the connection released.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
