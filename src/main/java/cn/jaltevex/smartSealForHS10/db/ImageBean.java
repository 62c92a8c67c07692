/*
 * One row of the image table as filled by DbControl.selectAll, plus the means to turn that row
 * into an upload. getFileName joins the row's fields into a file name. getValue loads the file at
 * paths scaled down toward a 1080 by 1920 box and compresses it into bytes, and recycle frees the
 * bitmap that getValue keeps, so it only has work to do after getValue.
 */
package cn.jaltevex.smartSealForHS10.db;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Locale;

public class ImageBean implements Serializable {
    private int id;
    private String type;
    private String taskId;
    private String userId;
    private String paths;
    private String backId;
    private String companyCode;
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getBackId() {
        return backId;
    }

    public void setBackId(String backId) {
        this.backId = backId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPaths() {
        return paths;
    }

    public void setPaths(String paths) {
        this.paths = paths;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Joins fields with underscores and appends the picture type, e.g. type a, taskId t, userId u,
     * date d, backId b, companyCode c and picType webp give a_t_u_d_b_c.webp; null fields appear
     * as null.
     */
    public String getFileName() {
        return type + "_" + taskId + "_" + userId + "_" + date + "_" + backId + "_" + companyCode + "." + GlobalData.picType;
    }

    /**
     * Holds the last decoded bitmap so recycle can free it after the bytes are taken.
     */
    private Bitmap mBitmap;

    public byte[] getValue() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            mBitmap = decodeSampledBitmapFromPath(paths);

            String PICTYPE = GlobalData.picType;
            // High quality upload, chosen in ImageQualityActivity, sends full quality; else the server's quality.
            int QUALITY = SPUtil.getBoolean("highQualityUpload", true) ? 100 : GlobalData.picQuality;
            // Any other type falls through to WEBP; for PNG the quality value has no effect since
            // PNG is lossless.
            if (TextUtils.equals("webp", PICTYPE)) {
                mBitmap.compress(Bitmap.CompressFormat.WEBP, QUALITY, outputStream);
            } else if (TextUtils.equals("jpeg", PICTYPE) || TextUtils.equals("jpg", PICTYPE)) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, outputStream);
            } else if (TextUtils.equals("png", PICTYPE)) {
                mBitmap.compress(Bitmap.CompressFormat.PNG, QUALITY, outputStream);
            } else {
                mBitmap.compress(Bitmap.CompressFormat.WEBP, QUALITY, outputStream);
            }
            LogUtil.d("压缩后的图片大小：" + outputStream.toByteArray().length / 1024 + "KB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    private Bitmap decodeSampledBitmapFromPath(String path) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only reads the size into options and returns no
        // bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        int w = options.outWidth;
        int h = options.outHeight;
        int sw = 1080;
        int sh = 1920;

        // A landscape image is fitted to a 1920 by 1080 box instead, so the longer side is
        // compared with 1920 and the shorter with 1080.
        if (w > h) {
            sw = 1920;
            sh = 1080;
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, sw, sh);
        // The logged size assumes two bytes per pixel, e.g. 4000 by 3000 gives 23437KB.
        LogUtil.d(String.format(Locale.CHINA, "压缩前的图片大小：%dKB %d %d %d", options.outWidth * options.outHeight * 2 / 1024, options.inSampleSize, sw, sh));

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }

    /**
     * Rounds each ratio to the nearest integer and takes the larger, e.g. 4000 by 3000 against
     * 1920 by 1080 gives round(2.08)=2 and round(2.78)=3, so 3. Because of the rounding, 2200 by
     * 1200 gives 1 and decodes at full size though it exceeds the box.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            int widthRadio = Math.round(width * 1f / reqWidth);
            int heightRadio = Math.round(height * 1f / reqHeight);
            inSampleSize = Math.max(widthRadio, heightRadio);
        }
        return inSampleSize;
    }

    /**
     * Frees the bitmap from the last getValue; the returned bytes are unaffected, and a second
     * call does nothing.
     */
    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Always the constant file, whatever the row holds.
     */
    public String getName() {
        return "file";
    }

}
