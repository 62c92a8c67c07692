/*
 * Shows a back-camera preview on this SurfaceView and, on request, takes one JPEG picture, rotates
 * it 90 degrees and hands the Bitmap to a PicCallBack on the main thread. The surface callbacks
 * drive the camera: surfaceCreated opens it and starts the preview, and surfaceDestroyed stops and
 * releases it. isPreviewing tracks whether a picture may be taken, because taking one stops the
 * preview until startPreview is called again.
 */
package cn.jaltevex.smartSealForHS10.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.jaltevex.smartSealForHS10.utils.LogUtil;

/**
 * 用印页面内的相机预览，用印后自动拍照并把照片回调给页面
 */
public class NewCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    /**
     * Set only after startPreview succeeds; cleared by getBmp before the shot and by
     * surfaceDestroyed.
     */
    private boolean isPreviewing = false;
    private PicCallBack picCallBack;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public NewCameraPreview(Context context) {
        this(context, null);
    }

    public NewCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering here lets the surface lifecycle open and release the camera.
        getHolder().addCallback(this);
    }

    public interface PicCallBack {
        void callback(Bitmap bitmap);
    }

    public void setPicCallBack(PicCallBack picCallBack) {
        this.picCallBack = picCallBack;
    }

    /**
     * 打开相机（未打开时）并开始预览，拍照后预览会停止，需再次调用
     */
    public void startPreview() {
        try {
            if (mCamera == null) {
                // Camera.open() returns null when the device has no back-facing camera.
                mCamera = Camera.open();
                if (mCamera == null) {
                    LogUtil.e("没有可用的后置摄像头");
                    return;
                }
                mCamera.setDisplayOrientation(90);
                // The preview surface must be attached before startPreview; an already open camera
                // keeps the surface attached earlier.
                mCamera.setPreviewDisplay(getHolder());
            }
            mCamera.startPreview();
            isPreviewing = true;
        } catch (Exception e) {
            LogUtil.e("打开相机预览失败：" + e.getMessage());
        }
    }

    /**
     * 拍一张照片，开始拍照返回true；照片在之后通过PicCallBack回调
     */
    public boolean getBmp() {
        // Returns false while no preview runs, for example right after a previous shot.
        if (mCamera == null || !isPreviewing) {
            return false;
        }
        isPreviewing = false;
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // If decoding fails, the picture is dropped and the callback is never called.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        LogUtil.e("照片解码失败");
                        return;
                    }
                    // 预览旋转了90度，照片同样旋转
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    // The rotation makes a new bitmap with width and height swapped, so 4000 by
                    // 3000 becomes 3000 by 4000.
                    final Bitmap picture = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // 调用方在getBmp返回后才设置回调，所以放到消息队列里再回调
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (picCallBack != null) {
                                picCallBack.callback(picture);
                            }
                        }
                    });
                }
            });
            return true;
        } catch (Exception e) {
            LogUtil.e("拍照失败：" + e.getMessage());
            return false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    /**
     * Size changes neither restart the preview nor change its settings.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing frees the camera for other users, and setting it to null lets the next
        // startPreview open it again.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            isPreviewing = false;
        }
    }
}
