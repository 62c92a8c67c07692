/*
 * Circular avatar view that adds nothing of its own: each of its three constructors only passes
 * its arguments to CircleImageView, so all cropping and drawing come from there.
 */
package cn.jaltevex.smartSealForHS10.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像控件（用户管理、个人信息等处使用），裁剪方式同 CircleImageView
 */
public class RoundImgView extends CircleImageView {

    public RoundImgView(Context context) {
        super(context);
    }

    public RoundImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
