/*
 * Shows an attachment inside a SuperFileView2, where the attachment is given either as a local
 * path or as a web URL. The static show() packs the path into the intent, and init() reads it back
 * and registers a listener. When the view asks for the file through that listener, the path is
 * either opened directly or downloaded first. Downloads go through LoadFileModel.loadPdfFile and
 * are streamed into a file in the attach folder of external storage. That file is named from
 * hashKey of the URL without its query, plus the URL's extension, and the finished file is handed
 * to displayFile.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.LoadFileModel;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.Md5Tool;
import cn.jaltevex.smartSealForHS10.view.SuperFileView2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 文件浏览类
 */
public class FileDisplayActivity extends TitleBarActivity {

    private String TAG = "FileDisplayActivity";

    SuperFileView2 mSuperFileView;


    private boolean mIsCancled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        setTitleBarText("附件预览");
        init();
    }

    public void init() {
        // The listener is set before show() is called below, so any request the view makes from
        // show() reaches getFilePathAndShowFile.
        mSuperFileView = (SuperFileView2) findViewById(R.id.mSuperFileView);
        mSuperFileView.setOnGetFilePathListener(new SuperFileView2.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView2 mSuperFileView2) {
                getFilePathAndShowFile(mSuperFileView2);
            }
        });

        // Read with getSerializableExtra because show() stores the path with putSerializable; an
        // empty path leaves filePath unset.
        String pathe = (String) getIntent().getSerializableExtra("path");
        if (!TextUtils.isEmpty(pathe)) {
            LogUtil.d("文件path:" + pathe);
            this.setFilePath(pathe);
        }

        //调用在线显示

        mSuperFileView.show();

    }

   /**
    * A path containing http anywhere, not only as a prefix, is downloaded; every other path is
    * opened as a local file.
    */
   private  void getFilePathAndShowFile(SuperFileView2 mSuperFileView2) {
        //直接将获取到本地文件存储路径
        if (this.getFilePath().contains("http")) {
            downLoadFromNet(this.getFilePath(),mSuperFileView2);
        } else {
            mSuperFileView2.displayFile(new File(this.getFilePath()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("FileDisplayActivity-->onDestroy");
        if (mSuperFileView != null) {
            mSuperFileView.onStopDisplay();
        }
    }

    /**
     * Entry point for other screens; the path travels as a serializable extra under the key path,
     * which is the key init() reads.
     */
    public static void show(Context context, String path) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("path", path);
        LogUtil.d("---path" + path);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    // 当文件路径是直接获取的时候
    String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private String getFilePath() {
        return this.filePath;
    }


    /**
     * 下载文件
     *
     * @param url url
     */
    private void downLoadFromNet(final String url,SuperFileView2 mSuperFileView2) {
        //1.网络下载、存储路径、
        File cacheFile = getCacheFile(url);
        // A zero-length file left by an earlier attempt is removed before downloading again.
        if (cacheFile.exists() && cacheFile.length() <= 0) {
            LogUtil.d("删除空文件！！");
            cacheFile.delete();
        }

        LoadFileModel.loadPdfFile(url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.d("下载文件-->onResponse");
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                File file;
                try {
                    ResponseBody body = response.body();
                    is = body.byteStream();
                    long total = body.contentLength();
                    File cacheDir = getCacheDir(url);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                        LogUtil.d("创建缓存目录： " + cacheDir.toString());
                    }
                    // The name comes from the URL with its query removed, which is the same name
                    // getCacheFile derives on its own, so the empty-file check above and both
                    // failure deletes refer to this file.
                    if (url.indexOf("?") > 0) {
                        file = getCacheFile(url.substring(0, url.indexOf("?")));
                    } else {
                        file = getCacheFile(url);
                    }
                    LogUtil.d("创建缓存文件： " + file.toString());
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // Copies the body in 2048-byte chunks and logs the share written so far; for
                    // example, 1024 of 4096 bytes logs 25.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        LogUtil.d("写入缓存文件" + file.getName() + "进度: " + progress);
                    }
                    // The file is rewritten from the response on every download, and it is
                    // displayed only after the whole body has been written and flushed.
                    fos.flush();
                    // 下载完成
                    LogUtil.d("文件下载成功,准备展示文件。");
                    mSuperFileView2.displayFile(file);
                } catch (Exception e) {
                    LogUtil.d("文件下载异常 = " + e.toString());
                    // A failure while reading or writing deletes the partly written file, so no
                    // partial file stays in the attach folder, and a toast reports the failure.
                    File failedFile = getCacheFile(url);
                    if (failedFile.exists()) {
                        failedFile.delete();
                    }
                    Toast.makeText(FileDisplayActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close; close errors are ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.d("文件下载失败");
                // A network failure only removes any file stored for this URL; no message is shown
                // to the user.
                File file = getCacheFile(url);
                if (file.exists()) {
                    LogUtil.d("删除下载失败文件");
                    file.delete();
                }
            }
        });
    }

    /**
     * 获取缓存目录
     *
     * @param url 原始url
     * @return file
     */
    private File getCacheDir(String url) {
        // This is the folder that getCacheFile places files in, and it is created on demand before
        // the first write.
        return new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/attach/");
    }

    /**
     * 获取缓存文件
     *
     * @param url 原始url
     * @return file
     */
    private File getCacheFile(String url) {
        int q = url.indexOf("?");
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/attach/" + getFileName(q > 0 ? url.substring(0, q) : url));
        LogUtil.d("缓存文件1 = " + file.toString());
        return file;
    }

    /**
     * 获取缓存文件名
     *
     * @param url 原始url
     * @return 文件名
     */
    private String getFileName(String url) {
        // If there is no extension, the name ends in a bare dot.
        String name = Md5Tool.hashKey(url) + "."
                + getFileType(url);
        return name;
    }

    private String getFileType(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            LogUtil.d("paramString---->null");
            return "";
        }
        LogUtil.d("paramString:" + paramString);
        // The extension is whatever follows the last dot; a string with no dot, or an empty one,
        // gives an empty extension.
        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            LogUtil.d("i <= -1");
            return "";
        }
        String str = paramString.substring(i + 1);
        LogUtil.d("paramString.substring(i + 1)------>" + str);
        return str;
    }

    private static final String DOWNLOAD_ATTACH_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/com.jaltevex.seal.phone/download/attach/";
}
