/*
 * Started service that uploads queued images from DbControl on a worker thread. onStartCommand
 * begins an upload pass unless one is already running, guarded by the volatile isUploading flag.
 * uploadImages reads every row, enqueues one OkHttpUtil upload per row and deletes a row when its
 * upload succeeds. It stops the service once the progress callback reports 1 or more. Rows whose
 * upload failed stay in the database for a later start.
 */
package cn.jaltevex.smartSealForHS10.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.db.DbControl;
import cn.jaltevex.smartSealForHS10.db.ImageBean;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;

import java.util.List;

/**
 * 上传数据库中排队的图片，每张上传成功后删除其记录，全部处理完后停止
 */
public class UploadImageService extends Service {

    /**
     * Marked volatile because the worker thread clears it while onStartCommand reads it on the
     * main thread.
     */
    private volatile boolean isUploading = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while a pass is running does nothing; rows added in the meantime wait for
        // a later start.
        if (!isUploading) {
            isUploading = true;
            // 图片的压缩在读取时进行，放到子线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadImages();
                }
            }).start();
        }
        // Not sticky, so if the process is killed the service is not restarted, and queued rows
        // wait until something starts it again.
        return START_NOT_STICKY;
    }

    private void uploadImages() {
        final List<ImageBean> images = DbControl.getInstance().selectAll();
        LogUtil.d("待上传图片数量：" + images.size());
        // With nothing queued, the flag is cleared and the service stops at once.
        if (images.isEmpty()) {
            isUploading = false;
            stopSelf();
            return;
        }
        // The static counter is reset to 0 before this pass, and each upload call receives the
        // whole list along with its own bean.
        OkHttpUtil.count = 0;
        for (final ImageBean bean : images) {
            OkHttpUtil.postEnqueueUploadByFile(images, bean, UrlConstants.ROOTURL + UrlConstants.UPLOAD_PIC,
                    bean.getName(), bean.getFileName(), bean.getPaths(), new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onFailed(String msg) {
                            LogUtil.e("图片上传失败：" + bean.getFileName() + " " + msg);
                        }

                        @Override
                        public void onSucceed(String data) {
                            // Only a success deletes the row; onFailed just logs, so that image is
                            // tried again on the next pass.
                            DbControl.getInstance().deleteData(bean.getId());
                        }
                    }, new OkHttpUtil.NetProgressCallback() {
                        @Override
                        public void progress(float progress) {
                            // The pass ends when OkHttpUtil reports progress of 1 or more, which
                            // clears the flag so the next start can upload again.
                            if (progress >= 1) {
                                isUploading = false;
                                stopSelf();
                            }
                        }
                    });
            bean.recycle();
        }
    }
}
