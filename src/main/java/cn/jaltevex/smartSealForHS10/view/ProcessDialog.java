/*
 * Modal progress dialog that inflates dialog_process, keeps its title view for setTitle, and
 * offers two ways to show it: showNormal ignores the back key, while showWithCancel lets back
 * dismiss it. The constructor turns off dismissal by outside touches.
 */
package cn.jaltevex.smartSealForHS10.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;

/**
 * 加载中弹窗：转圈加提示文字
 */
public class ProcessDialog extends BaseDialog {

    private TextView tvTitle;

    public ProcessDialog(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_process, null);
        tvTitle = view.findViewById(R.id.tv_process_title);
        setContentView(view);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns this so the call can be chained, e.g. new
     * ProcessDialog(context).setTitle(text).showNormal().
     */
    public ProcessDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    /**
     * 显示，不能取消
     */
    public void showNormal() {
        setCancelable(false);
        show();
    }

    /**
     * 显示，可按返回键取消
     */
    public void showWithCancel() {
        setCancelable(true);
        show();
    }
}
