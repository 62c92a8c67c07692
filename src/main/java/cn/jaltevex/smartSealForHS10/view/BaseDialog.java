/*
 * A Dialog whose whole appearance comes from the ProcessDialog style; callers supply the content
 * view.
 */
package cn.jaltevex.smartSealForHS10.view;

import android.app.Dialog;
import android.content.Context;

import cn.jaltevex.smartSealForHS10.R;

/**
 * 弹窗基类：无标题、透明背景的Dialog，内容由子类或调用者设置
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.ProcessDialog);
    }
}
