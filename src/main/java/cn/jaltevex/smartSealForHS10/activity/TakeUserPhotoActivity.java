/*
 * Runs a front-camera capture screen. When the preview surface appears, a background thread opens
 * camera 1 and starts a portrait preview. A tap on the preview or its frame takes a JPEG, which
 * the picture callback rotates and flips. With flag at 0 the shot is shown with cancel and ok
 * buttons, and ok writes it as a timestamped JPEG under CAMERA_IMG_PATH and returns its path as
 * the "path" extra; otherwise the shot is saved at once and returned as a "uri" extra. initCamera
 * and the surface-destroyed callback lock the same activity monitor, so the camera is not released
 * while it is being opened.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.FileUtil;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TakeUserPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built once when the class loads; the trailing slash lets a file name be appended directly,
     * as onClick does for the "path" extra.
     */
    public static final String CAMERA_IMG_PATH = Environment.getExternalStorageDirectory()
            .getPath() + "/cn.jaltevex.smartSealForHS10/img/";
    /**
     * Set only after startPreview succeeds; initCamera skips opening while it is true, and
     * surfaceDestroyed uses it to decide whether stopPreview is needed.
     */
    private boolean isPreviewing = false;
    /**
     * Tells initCamera whether the surface still exists when its background thread finally runs;
     * it is cleared under the activity lock when the surface is destroyed.
     */
    private boolean surfaceReady = false;
    private SurfaceView mPreview;
    private SurfaceHolder surfaceHolder;
    private Camera mCamera;
    /**
     * Holds the latest processed shot between the picture callback and the ok button, which saves
     * it.
     */
    private Bitmap bitmap;
    private ImageView mIvResult, mIvTakePhoto;
    private LinearLayout mLayoutResult;
    private TextView mIvCancel, mIvOk;
    private FrameLayout flTakeUserPhoto;
    /**
     * File name of the latest shot, a timestamp to the second plus ".JPEG"; onClick reuses it so
     * the returned path matches the file that was written.
     */
    private String takeTime;
    /**
     * Chooses the capture flow in the picture callback: 0 shows the shot for confirmation, and any
     * other value saves and returns it immediately.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_user_photo);
        mIvResult = findViewById(R.id.takeuserphoto_iv_result);
        mPreview = findViewById(R.id.parallel);
        flTakeUserPhoto = findViewById(R.id.fl_take_user_photo);
        mLayoutResult = findViewById(R.id.takeuserphoto_layout_result);
        mIvCancel = findViewById(R.id.takeuserphoto_iv_cancle);
        mIvOk = findViewById(R.id.takeuserphoto_iv_ok);
        mIvTakePhoto = findViewById(R.id.takeuserphoto_iv_takephoto);
        mIvCancel.setOnClickListener(this);
        mIvOk.setOnClickListener(this);
        // The frame and the preview both trigger a capture; changeState turns off the frame's
        // clicks while a result is shown.
        flTakeUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parallelOnClick();
            }
        });
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parallelOnClick();
            }
        });
        surfaceHolder = mPreview.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                surfaceReady = true;
                // The camera is opened off the UI thread. The check for exactly two cameras comes
                // first because initCamera opens index 1; any other count ends the screen with a
                // toast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (Camera.getNumberOfCameras() == 2) {
                            initCamera();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShowToast.shortTime("未检测到摄像头");
                                    finish();
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Same monitor as the synchronized initCamera, so release waits for an open in
                // progress, and a later initCamera sees surfaceReady false and returns.
                synchronized (TakeUserPhotoActivity.this) {
                    surfaceReady = false;
                    if (mCamera != null) {
                        if (isPreviewing) {
                            mCamera.stopPreview();
                        }
                        // The null reset makes parallelOnClick ignore taps after the surface is
                        // gone, and lets a new surfaceCreated open the camera again.
                        mCamera.release();
                        mCamera = null;
                        isPreviewing = false;
                    }
                }
            }
        });
    }

    /**
     * Opens front camera index 1 and starts preview at 1920x1080. If setting parameters or
     * starting preview fails, it retries with a 1280x720 preview and then a 1280x720 picture size.
     * Each retry that applies its parameters also starts the preview.
     */
    private synchronized void initCamera() {
        // The surface may have been destroyed between surfaceCreated and this thread running;
        // returning here avoids opening a camera that no later surfaceDestroyed would release.
        if (!surfaceReady) {
            return;
        }
        //打开相机
        if (!isPreviewing) {
            try {
                mCamera = Camera.open(1);
                // Turns only the on-screen preview a quarter turn; the JPEG bytes handed to the
                // picture callback are not affected, which is why that callback rotates the bitmap
                // itself.
                mCamera.setDisplayOrientation(90);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowToast.shortTime("打开前置摄像头发生异常");
                        finish();
                    }
                });
            }
        }
        // Also reached with mCamera null when Camera.open failed; in that case the else branch
        // reports the failure and finishes the screen.
        if (!isPreviewing && mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            //照片格式
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.set("jpeg-quality", 100);
            //设置预览分辨率
            parameters.setPreviewSize(1920, 1080);
            //设置照片分辨率
            parameters.setPictureSize(1920, 1080);
            try {
                mCamera.setParameters(parameters);
                mCamera.setPreviewDisplay(surfaceHolder);
                mCamera.startPreview();
                isPreviewing = true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // The same Parameters object is reused, so the second retry keeps the 1280x720
                    // preview and also drops the picture size. An unsupported size makes
                    // setParameters throw, and that throw is what moves the chain to the next
                    // step.
                    parameters.setPreviewSize(1280, 720);
                    mCamera.setParameters(parameters);
                    mCamera.setPreviewDisplay(surfaceHolder);
                    mCamera.startPreview();
                    isPreviewing = true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        parameters.setPictureSize(1280, 720);
                        mCamera.setParameters(parameters);
                        mCamera.setPreviewDisplay(surfaceHolder);
                        mCamera.startPreview();
                        isPreviewing = true;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowToast.shortTime("打开前置摄像头发生异常");
                                finish();
                            }
                        });
                    }
                }
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowToast.shortTime("打开前置摄像头发生异常");
                    finish();
                }
            });
        }

    }

    /**
     * Takes a shot with only the JPEG callback. An exception, such as one from a capture while no
     * preview is running, is logged and the tap is ignored.
     */
    public void parallelOnClick() {
        try {
            if (mCamera != null) {
                LogUtil.d("Start takeUserPhoto");
                mCamera.takePicture(null, null, myJpegCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Camera.PictureCallback myJpegCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            LogUtil.d("Get UserPhoto CallBack");
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Matrix matrix = new Matrix();
            //相机默认竖屏90度,旋转270度并水平镜像
            matrix.postRotate(270);

            // Rotating by 270 and then scaling x by -1 turns the image a three-quarter turn and
            // flips it left to right, so a 1920x1080 JPEG becomes a 1080x1920 bitmap.
            matrix.postScale(-1, 1);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.CHINA);
            // Names resolve to the second: two shots in the same second get the same name, and
            // saveBitmap then overwrites the first file.
            takeTime = sdf.format(new Date()) + ".JPEG";
            if (flag == 0) {
                changeState(1);
                mIvResult.setImageBitmap(bitmap);
            } else {
                // Nothing is shown in this flow. The saved file's URI is returned and the screen
                // closes; on a write failure the screen closes with only a toast and no result
                // set.
                Uri uri = saveBitmap(bitmap, takeTime);
                if (uri != null) {
                    Intent intent = new Intent();
                    intent.putExtra("uri", uri);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowToast.shortTime("生成照片文件失败");
                            finish();
                        }
                    });
                }
            }
        }
    };

    /**
     * Writes the bitmap as a quality-70 JPEG into CAMERA_IMG_PATH under the given name, replacing
     * any file of that name. It returns a URI for the file, or null if opening or writing the file
     * fails. The parameters hide the fields of the same names.
     */
    public Uri saveBitmap(Bitmap bitmap, String takeTime) {
        File fdirs = FileUtil.createDirFile(mContext, CAMERA_IMG_PATH);
        File file = new File(fdirs, takeTime);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            if (Build.VERSION.SDK_INT >= 24) {//处理安卓7.0Uri转换异常
                return FileProvider.getUriForFile(mContext, "cn.jaltevex.smartSealForHS10.fileProvider", file);
            }
            return Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the supported size whose short-to-long side ratio is closest to the screen's. Sizes
     * are sorted widest first, and among equal widths tallest first. A later size replaces the
     * pick only when it is strictly closer, so ties go to the larger size.
     */
    private Camera.Size getBestSupportedSize(List<Camera.Size> sizes, Point screenResolution) {
        if (sizes == null || sizes.size() == 0) {
            // With no list, the camera's current preview size is used, which needs mCamera to be
            // open.
            return mCamera.getParameters().getPreviewSize();
        }

        // Sort by width, then height, descending
        Camera.Size[] supportedPreviewSizes = sizes.toArray(new Camera.Size[0]);
        Arrays.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.width;
                int bPixels = b.width;
                if (aPixels > bPixels) {
                    return -1;
                }
                if (aPixels == bPixels) {
                    return a.height <= b.height ? 1 : -1;
                }
                return 1;
            }
        });

        List<Camera.Size> filteredSizes = Arrays.asList(supportedPreviewSizes);

        Camera.Size largestSize = filteredSizes.get(0);
        //屏幕比例
        float screenRatio = 0;
        if (screenResolution != null) {
            screenRatio = (float) screenResolution.x / (float) screenResolution.y;
        } else {
            screenRatio = (float) largestSize.width / (float) largestSize.height;
        }
        // Normalises to short side over long side, so a 1080x1920 or a 1920x1080 screen both give
        // 0.5625, which compares directly with height/width of the camera sizes.
        if (screenRatio > 1) {
            screenRatio = 1 / screenRatio;
        }

        // Pick the size whose aspect ratio is closest to the screen ratio
        for (Camera.Size size : filteredSizes) {
            float sizeRatio = (float) size.height / (float) size.width;

            // Example: screen ratio 0.5625 with sizes 1920x1080 and 1280x960. 1920x1080 sorts
            // first with difference 0; 1280x960 gives 0.75 and difference 0.1875, so 1920x1080 is
            // kept.
            if (Math.abs(sizeRatio - screenRatio) < Math.abs((float) largestSize.height / (float) largestSize.width - screenRatio)) {
                largestSize = size;
            }
        }

        return largestSize;
    }

    /**
     * Reads the EXIF orientation tag of the file at path and returns the rotation that tag names:
     * 0, 90, 180 or 270. A missing tag or a read failure gives 0.
     */
    private int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                // The default case shares the NORMAL branch, so mirrored and transposed
                // orientations map to 0.
                default://默认值
                case ExifInterface.ORIENTATION_NORMAL: {//正确值
                    degree = 0;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {//逆时针90度
                    degree = 270;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {//逆时针180度
                    degree = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_90: {//逆时针270度
                    degree = 90;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns the bitmap rotated by angle degrees with filtering on; for 90 or 270 the width and
     * height swap.
     */
    private Bitmap rotatingImageView(Bitmap bitmap, int angle) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * 0 shows the live preview and the capture button; 1 hides them and shows the captured shot
     * with ok and cancel. Any other value changes nothing.
     */
    public void changeState(int STATE) {
        if (STATE == 0) {
            mPreview.setVisibility(View.VISIBLE);
            mIvResult.setVisibility(View.GONE);
            mLayoutResult.setVisibility(View.GONE);
            mIvTakePhoto.setVisibility(View.VISIBLE);
            // Re-enables the frame clicks that state 1 turned off, so capture works again after
            // cancel.
            flTakeUserPhoto.setClickable(true);
        } else if (STATE == 1) {
            mPreview.setVisibility(View.GONE);
            mIvResult.setVisibility(View.VISIBLE);
            mLayoutResult.setVisibility(View.VISIBLE);
            mIvTakePhoto.setVisibility(View.GONE);
            flTakeUserPhoto.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takeuserphoto_iv_cancle:
                changeState(0);
                break;
            case R.id.takeuserphoto_iv_ok:
                // Both buttons are disabled before the synchronous write, so a second tap cannot
                // save or finish twice.
                mIvOk.setClickable(false);
                mIvCancel.setClickable(false);
                // The "path" extra is built from CAMERA_IMG_PATH plus takeTime once the write
                // succeeded.
                Uri savedUri = saveBitmap(bitmap, takeTime);
                if (savedUri == null) {
                    ShowToast.shortTime("生成照片文件失败");
                    finish();
                    // Finishing without setResult leaves the caller with RESULT_CANCELED.
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("path", CAMERA_IMG_PATH + takeTime);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
