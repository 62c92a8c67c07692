/*
 * Shows a short toast with a custom layout, 120 dp above the bottom of the screen. One static
 * Toast is reused, so later messages only swap its text.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.application.SmartSeal;

public class ShowToast {

    private static Toast toast;
    private static TextView tvText;

    @SuppressLint("ShowToast")
    public static void shortTime(String msg) {
        // Does nothing before the application instance exists, or when the message is null or
        // empty.
        if (SmartSeal.getInstance() == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The first call inflates layout_toast_body and builds the toast; after that only tvText
        // changes, so a quick run of messages updates one toast instead of queueing several.
        if (toast == null) {
            View view = View.inflate(SmartSeal.getInstance(), R.layout.layout_toast_body, null);
            tvText = (TextView) view.findViewById(R.id.tv_toast);
            tvText.setText(String.valueOf(msg));
            toast = Toast.makeText(SmartSeal.getInstance(), String.valueOf(msg), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, DisplayUtil.dp2px(120.0F));
            toast.setView(view);
        } else {
            tvText.setText(String.valueOf(msg));
        }
        toast.show();
    }

}
