/*
 * Keeps an in-memory index of the device's external images for a local album picker, grouped by
 * parent folder name, plus picker state: checked items, current and maximum selection counts, a
 * result flag and a camera output path. init creates the singleton and must run before getInstance
 * returns anything but null. initImage then fills paths and folders from the MediaStore, looking
 * up one thumbnail URI per image, and skips reloading within 30 seconds of the last completed
 * load. release empties the lists and resets the counters so the next initImage queries again.
 */
package cn.pelveno.localalbum.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cn.jaltevex.smartSealForHS10.application.SmartSeal;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalImageHelper {


    public List<LocalFile> getCheckedItems() {
        return checkedItems;
    }
    /**
     * Returns the live list for a parent folder name as built by initImage, or the combined list
     * under the "所有图片" key; an unknown key gives null.
     */
    public List<LocalFile> getFolder(final String key) {
        return folders.get(key);
    }

    /**
     * 获得相册各个图片文件夹
     */
    public Map<String, List<LocalFile>> getFolderMap() {
        return folders;
    }


    /**
     * 当前选图张数
     */
    private int currentSize;

    /**
     * Written by the scroll views after each change to their picture lists, so it holds the count
     * of whichever list changed last.
     */
    public int getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    /**
     * 最多选图张数
     */
    private int totalSize = TOTAL_SIZE;
    /**
     * Static, so it is already set when the totalSize field above reads it during instance
     * creation; release restores totalSize from it.
     */
    private static int TOTAL_SIZE = 100; //默认最大只能选100张图片

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    /**
     * 拍照图片保存路径
     */
    private String cameraImgPath;

    public String getCameraImgPath() {
        return cameraImgPath;
    }

    /**
     * Creates the target folder if needed, then names the file after the current time to the
     * second, so two calls within one second give the same path. A failed mkdirs is only logged
     * and the path is still stored and returned.
     */
    public String setCameraImgPath() {
        //检查目录是否存在，不存在则创建
        String localFilePath = getFilePath() + "/";
        File dirFile = new File(localFilePath);
        if (!dirFile.exists()) {
            boolean mkdirs = dirFile.mkdirs();
            Log.d("LocalAlbum", "CameraImgPath is created:" + mkdirs);
        }
        //设置图片保存名称
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
        String fileName = dataFormat.format(new Date()) + ".jpg";
        cameraImgPath = localFilePath + fileName;
        return cameraImgPath;
    }

    /**
     * The context is not kept; the content resolver and storage paths come from
     * SmartSeal.getInstance() instead.
     */
    private LocalImageHelper(Context context) {
    }

    private static LocalImageHelper instance = null;

    public static LocalImageHelper getInstance() {
        return instance;
    }

    /**
     * True once initImage has kept at least one image, so a gallery with no existing image files
     * reads as not initialized.
     */
    public boolean isInitialized() {
        return paths.size() > 0;
    }

    public static void init(Context context) {
        instance = new LocalImageHelper(context);
        // lastUpdateTime is static, so zeroing it lets the first initImage on the new instance
        // query even if an earlier instance loaded under 30 seconds ago.
        lastUpdateTime = 0;
    }

    private static final String[] STORE_IMAGES = {
            MediaStore.Images.Media._ID, // 图片ID
            MediaStore.Images.Media.DATA, // 图片路径
            MediaStore.Images.Media.ORIENTATION // 图片方向角度
    };

    private static final String[] THUMBNAIL_STORE_IMAGE = {
            MediaStore.Images.Thumbnails._ID, // 图片ID
            MediaStore.Images.Thumbnails.DATA // 图片路径
    };

    private static final int NEED_REFRESH_INTERVAL = 30 * 1000; // 超过30秒才更新数据

    private static long lastUpdateTime = 0;

    private final List<LocalFile> checkedItems = new ArrayList<>();

    /**
     * 刷新图库中图片信息
     */
    public synchronized void initImage() {
        // Example: a call 12000 ms after the last completed load returns at once with the old
        // lists, while a call at 30000 ms or later reloads.
        if (System.currentTimeMillis() - lastUpdateTime < NEED_REFRESH_INTERVAL) {
            //超过一定时间才更新数据
            return;
        }

        // Clearing comes before the query, so a null cursor leaves the lists empty and, since
        // lastUpdateTime is not updated, the next call tries again. Checked items are dropped on
        // every reload.
        folders.clear();
        paths.clear();
        checkedItems.clear();

        ContentResolver mContentResolver = SmartSeal.getInstance().getContentResolver();
        //排序：最新照片优先
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        // Rows come newest first by date taken, so paths and each folder list keep that order.
        Cursor mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                STORE_IMAGES, null, null, sortOrder);
        if (mCursor == null) {
            return;
        }
        try {
        while (mCursor.moveToNext()) {
            // 获取图片的ID和路径
            int imageId = mCursor.getInt(0);

            String path = mCursor.getString(1);
            File localFile = new File(path);
            // Rows whose file is no longer on disk are skipped and appear in no list.
            if (!localFile.exists()) {
                continue;
            }

            // One extra query per image; when no thumbnail row exists the full image URI stands in
            // for it.
            String thumbnailUri = getThumbnail(imageId);
            String imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Integer.toString(imageId)).build().toString();

            if (TextUtils.isEmpty(imageUri)) {
                continue;
            }
            if (TextUtils.isEmpty(thumbnailUri)) {
                thumbnailUri = imageUri;
            }
            // Grouping uses only the parent directory's name, so images in two different
            // directories with the same name share one list.
            String folderName = localFile.getParentFile().getName();
            final LocalFile file = new LocalFile();
            file.setPath(path);
            file.setOriginalUri(imageUri);
            file.setThumbnailUri(thumbnailUri);


            // Stored value is 360 minus (orientation + 180), except that 0 gives 360: 90 gives 90,
            // 180 gives 0, 270 gives -90.
            final int orientation = mCursor.getInt(2);
            // 部分图片需特殊处理orientation
            file.setOrientation(360 - (orientation == 0 ? orientation : orientation + 180));
            paths.add(file);

            if (folders.containsKey(folderName)) {
                folders.get(folderName).add(file);
            } else {
                List<LocalFile> files = new ArrayList<>();
                files.add(file);
                folders.put(folderName, files);
            }
        }

        // The combined entry is the paths list itself, not a copy, so it follows every later clear
        // or refill of paths.
        folders.put("所有图片", paths);
        } finally {
            mCursor.close();
        }

        // Set only after a full pass, so an exception in the loop leaves the old timestamp and the
        // next call retries.
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * 缩略图uri路径
     */
    private String getThumbnail(int origId) {
        // Returns a thumbnail content URI built from the ID of the first thumbnail row whose
        // IMAGE_ID matches, or null when the cursor is null or has no rows.
        ContentResolver mContentResolver = SmartSeal.getInstance().getContentResolver();
        String thumbnailUri = null;
        Cursor cursor = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, THUMBNAIL_STORE_IMAGE,
                MediaStore.Images.Thumbnails.IMAGE_ID + " = ?", new String[]{origId + ""}, null);
        if (cursor != null) {
            try {
            if (cursor.moveToFirst()) {
                int thumbId = cursor.getInt(0);
                thumbnailUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Integer.toString(thumbId)).build().toString();
            }
            } finally {
                cursor.close();
            }
        }
        return thumbnailUri;
    }

    /*--------------- public method ---------------------*/

    /**
     * 释放内存
     */
    public void release() {
        // Resets the throttle so the next initImage reloads, and restores the default limit of
        // 100; resultOk and cameraImgPath keep their values.
        lastUpdateTime = 0;
        currentSize = 0;
        checkedItems.clear();
        paths.clear();
        folders.clear();
        totalSize = TOTAL_SIZE;
    }

    /**
     * 存放所有图片路径
     */
    private final List<LocalFile> paths = new ArrayList<>();

    /**
     * 存放所有图片文件夹
     */
    private final Map<String, List<LocalFile>> folders = new HashMap<>();

    /**
     * Plain flag set and read by callers; nothing in this class reads it.
     */
    private boolean resultOk;

    public boolean isResultOk() {
        return resultOk;
    }

    public void setResultOk(boolean resultOk) {
        this.resultOk = resultOk;
    }

    /**
     * Uses the app's external Pictures directory when external storage is mounted and that
     * directory is available, else a Pictures folder under internal app storage, so the result is
     * never empty.
     */
    private static String getFilePath() {
        String filePath = null;
        if (Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED)) {
            File externalFilesDir = SmartSeal.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (externalFilesDir != null) {
                filePath = externalFilesDir.getAbsolutePath();
            }
        }
        if (TextUtils.isEmpty(filePath)) {
            filePath = SmartSeal.getInstance().getFilesDir().getAbsolutePath() + "/Pictures";
        }
        return filePath;
    }
    /**
     * Parcelable record for one image; initImage sets the path, both URIs and the orientation,
     * while applyDocPicId is left to callers.
     */
    public static class LocalFile implements Parcelable {
        private String applyDocPicId;
        /**
         * 原始文件地址
         */
        private String originalUri;

        /**
         * 缩略图文件地址
         */
        private String thumbnailUri;
        private int orientation;
        private String path;

        public String getApplyDocPicId() {
            return applyDocPicId;
        }

        public void setApplyDocPicId(String applyDocPicId) {
            this.applyDocPicId = applyDocPicId;
        }

        public String getOriginalUri() {
            return originalUri;
        }

        public void setOriginalUri(String originalUri) {
            this.originalUri = originalUri;
        }

        public String getThumbnailUri() {
            return thumbnailUri;
        }

        public void setThumbnailUri(String thumbnailUri) {
            this.thumbnailUri = thumbnailUri;
        }

        public int getOrientation() {
            return orientation;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the read order in LocalFile(Parcel); changing one without the
            // other would shift values into the wrong fields.
            dest.writeString(this.applyDocPicId);
            dest.writeString(this.originalUri);
            dest.writeString(this.thumbnailUri);
            dest.writeInt(this.orientation);
            dest.writeString(this.path);
        }

        public LocalFile() {
        }

        protected LocalFile(Parcel in) {
            this.applyDocPicId = in.readString();
            this.originalUri = in.readString();
            this.thumbnailUri = in.readString();
            this.orientation = in.readInt();
            this.path = in.readString();
        }

        public static final Creator<LocalFile> CREATOR = new Creator<LocalFile>() {
            @Override
            public LocalFile createFromParcel(Parcel source) {
                return new LocalFile(source);
            }

            @Override
            public LocalFile[] newArray(int size) {
                return new LocalFile[size];
            }
        };
    }

}
