/*
 * Title bar built from layout_title_bar, with a left area (icon and/or text), a centered title, a
 * right area (icon and/or text) and a separate extra right icon. The constructor inflates the
 * layout into itself, sets the blue1 background and caches the child views. The setters fill these
 * views and make them visible, and click listeners attach to whole areas. getIvRight exposes the
 * right icon for direct changes.
 */
package cn.jaltevex.smartSealForHS10.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.DisplayUtil;

/**
 * 自定义标题栏：左边返回（图标/文字），中间标题，右边按钮（文字/图标）和右边第二个图标
 */
public class TitleBar extends RelativeLayout {

    private View llLeft, llRight;
    private ImageView ivLeft, ivRight, ivRightFirst;
    private TextView tvLeft, tvRight, tvTitle;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        setBackgroundColor(ContextCompat.getColor(context, R.color.blue1));
        llLeft = findViewById(R.id.title_bar_left);
        llRight = findViewById(R.id.title_bar_right);
        ivLeft = findViewById(R.id.title_bar_iv_left);
        tvLeft = findViewById(R.id.title_bar_tv_left);
        ivRight = findViewById(R.id.title_bar_iv_right);
        tvRight = findViewById(R.id.title_bar_tv_right);
        ivRightFirst = findViewById(R.id.title_bar_first_right);
        tvTitle = findViewById(R.id.title_bar_title);
    }

    public void setTitleBarText(String title) {
        tvTitle.setText(title);
    }

    public void setTitleBarColor(int colorValue) {
        setBackgroundColor(colorValue);
    }

    /**
     * This sets the icon's own visibility; the whole left area is shown or hidden by
     * setLeftVisibility.
     */
    public void setLeftDrawable(int resId) {
        ivLeft.setImageResource(resId);
        ivLeft.setVisibility(VISIBLE);
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
        tvLeft.setVisibility(VISIBLE);
    }

    /**
     * The text is always shown; the icon's image is set even when showIcon hides it with GONE,
     * taking no space.
     */
    public void setLeftTextAndIcon(String text, int resId, boolean showIcon) {
        setLeftText(text);
        ivLeft.setImageResource(resId);
        ivLeft.setVisibility(showIcon ? VISIBLE : GONE);
    }

    public void setRightDrawable(int resId) {
        ivRight.setImageResource(resId);
        ivRight.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(VISIBLE);
    }

    public void setRightTextAndIcon(String text, int resId, boolean showIcon) {
        setRightText(text);
        ivRight.setImageResource(resId);
        ivRight.setVisibility(showIcon ? VISIBLE : GONE);
    }

    /**
     * 右边图标，四周留出内边距（调用者传入的是图片资源）
     */
    public void setRightDrawablePadding(int resId) {
        // Adds 12 dp on every side, e.g. 36 px at density 3; the padding stays for later
        // setRightDrawable calls because nothing resets it.
        int padding = DisplayUtil.dp2px(12);
        ivRight.setPadding(padding, padding, padding, padding);
        setRightDrawable(resId);
    }

    public void setRightFirstDrawable(int resId) {
        ivRightFirst.setImageResource(resId);
        ivRightFirst.setVisibility(VISIBLE);
    }

    /**
     * Acts on the whole left area, so hiding it hides the icon and text whatever the setters made
     * visible.
     */
    public void setLeftVisibility(int visibility) {
        llLeft.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility) {
        llRight.setVisibility(visibility);
    }

    public void setRightFirstVisibility(int visibility) {
        ivRightFirst.setVisibility(visibility);
    }

    /**
     * The listener covers the whole left area, so the icon and the text share one tap target.
     */
    public void setTitleBarLeftClick(OnClickListener listener) {
        llLeft.setOnClickListener(listener);
    }

    public void setTitleBarRightClick(OnClickListener listener) {
        llRight.setOnClickListener(listener);
    }

    /**
     * The extra right icon has its own listener, apart from the right area's.
     */
    public void setTitleBarRightFirstClick(OnClickListener listener) {
        ivRightFirst.setOnClickListener(listener);
    }

    public void setTitleBarTitleClick(OnClickListener listener) {
        tvTitle.setOnClickListener(listener);
    }

    public ImageView getIvRight() {
        return ivRight;
    }
}
