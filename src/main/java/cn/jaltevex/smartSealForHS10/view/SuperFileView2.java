/*
 * Shows a local document inside this frame through Tencent X5's TbsReaderView. show() takes no
 * file; it hands this view to the OnGetFilePathListener, which chooses the file and passes it to
 * displayFile. displayFile creates the reader on first use and reuses it afterwards, and
 * onStopDisplay stops it. Reader callbacks are accepted and ignored.
 */
package cn.jaltevex.smartSealForHS10.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.jaltevex.smartSealForHS10.utils.LogUtil;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * 文档浏览控件：用腾讯X5的TbsReaderView显示本地文档（doc、xls、ppt、pdf、txt等）
 */
public class SuperFileView2 extends FrameLayout implements TbsReaderView.ReaderCallback {

    private TbsReaderView mTbsReaderView;
    private OnGetFilePathListener mOnGetFilePathListener;

    public SuperFileView2(Context context) {
        this(context, null);
    }

    public SuperFileView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGetFilePathListener(OnGetFilePathListener onGetFilePathListener) {
        this.mOnGetFilePathListener = onGetFilePathListener;
    }

    /**
     * 开始显示：由监听者取得文件路径后调用displayFile
     */
    public void show() {
        if (mOnGetFilePathListener != null) {
            mOnGetFilePathListener.onGetFilePath(this);
        }
    }

    public void displayFile(File file) {
        // The reader is created on the first display only, filling the frame; later calls reuse
        // it.
        if (mTbsReaderView == null) {
            mTbsReaderView = new TbsReaderView(getContext(), this);
            addView(mTbsReaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // TbsReaderView needs its temp folder to exist before it opens a file.
        File tempDir = new File(getContext().getCacheDir(), "TbsReaderTemp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        Bundle bundle = new Bundle();
        bundle.putString(TbsReaderView.KEY_FILE_PATH, file.toString());
        bundle.putString(TbsReaderView.KEY_TEMP_PATH, tempDir.toString());
        // preOpen receives the extension taken from the name; a false result means the reader
        // won't open that type, so the file is only logged.
        if (mTbsReaderView.preOpen(getFileType(file.getName()), false)) {
            mTbsReaderView.openFile(bundle);
        } else {
            LogUtil.e("文件打开失败:" + file);
        }
    }

    private String getFileType(String name) {
        // Takes the text after the last dot, e.g. "a.b.pdf" gives "pdf"; a name with no dot gives
        // an empty type.
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1);
    }

    /**
     * 停止显示，释放阅读器
     */
    public void onStopDisplay() {
        // Does nothing if displayFile was never called, since the reader only exists after it.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView2 superFileView2);
    }
}
