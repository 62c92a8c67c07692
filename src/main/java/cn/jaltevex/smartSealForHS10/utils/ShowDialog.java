/*
 * Builds the app's standard dialog from the dialog_select layout through createDialog.
 * createDialog fills the title, the message and an optional sub-message, and wires both buttons to
 * dismiss the dialog before running the caller's listener. The confirm variant hides the cancel
 * button after building; the select variants show both buttons and take an optional listener for
 * cancel.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.view.BaseDialog;

/**
 * 通用弹窗：只有确定按钮的提示框，和确定/取消的选择框
 */
public class ShowDialog {

    /**
     * 提示框：标题、内容和确定按钮，点击确定关闭弹窗后执行onOk（可为null）
     */
    public static void showConfirmDialog(Context context, String title, String msg, View.OnClickListener onOk) {
        // Passing "" hides the sub-message line, and the null cancel listener does no harm because
        // the cancel button is hidden next.
        BaseDialog dialog = createDialog(context, title, msg, "", onOk, null);
        dialog.findViewById(R.id.tv_select_dialog_cancel).setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * 选择框：标题、内容、补充说明和确定/取消按钮
     */
    public static void showSelectDialog(Context context, String title, String msg, String subMsg, View.OnClickListener onOk) {
        // With no onCancel, the cancel button only dismisses the dialog.
        createDialog(context, title, msg, subMsg, onOk, null).show();
    }

    public static void showSelectDialog(Context context, String title, String msg, String subMsg,
                                        View.OnClickListener onOk, View.OnClickListener onCancel) {
        createDialog(context, title, msg, subMsg, onOk, onCancel).show();
    }

    private static BaseDialog createDialog(Context context, String title, String msg, String subMsg,
                                           final View.OnClickListener onOk, final View.OnClickListener onCancel) {
        final BaseDialog dialog = new BaseDialog(context);
        dialog.setContentView(View.inflate(context, R.layout.dialog_select, null));
        // The back key and touches outside no longer close it, so the buttons are the only way
        // out.
        dialog.setCancelable(false);
        TextView tvTitle = dialog.findViewById(R.id.tv_edit_dialog_title);
        TextView tvMsg = dialog.findViewById(R.id.tv_select_dialog_msg);
        TextView tvSubMsg = dialog.findViewById(R.id.tv_select_dialog_submsg);
        tvTitle.setText(title);
        tvMsg.setText(msg);
        // Both null and "" hide the sub-message view instead of leaving an empty gap.
        if (TextUtils.isEmpty(subMsg)) {
            tvSubMsg.setVisibility(View.GONE);
        } else {
            tvSubMsg.setText(subMsg);
        }
        dialog.findViewById(R.id.tv_select_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because dismissal comes first, the dialog closes even if the listener throws.
                dialog.dismiss();
                if (onOk != null) {
                    onOk.onClick(v);
                }
            }
        });
        dialog.findViewById(R.id.tv_select_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onCancel != null) {
                    onCancel.onClick(v);
                }
            }
        });
        return dialog;
    }
}
