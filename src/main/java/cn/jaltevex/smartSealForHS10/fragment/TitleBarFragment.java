/*
 * Base fragment that puts a shared title bar above each subclass's own layout and exposes setters
 * that forward to that bar. onCreateView inflates the wrapper layout, keeps the TitleBar, and adds
 * the layout named by setLayoutResource into the wrapper's content area. onViewCreated then hands
 * the wrapper view to findViewInThisFunction. Every setter calls mTitleBar directly, so they may
 * only be used once onCreateView has run, for example from findViewInThisFunction onward.
 */
package cn.jaltevex.smartSealForHS10.fragment;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.widget.TitleBar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 多了一个TitleBar布局的户
 */

public abstract class TitleBarFragment extends BaseFragment {
    private TitleBar mTitleBar;
    /**
     * Resource IDs of the bar's left, right and first-right views, for subclasses that need to
     * look them up.
     */
    protected final int TITLE_LEFT_ID = R.id.title_bar_left;
    protected final int TITLE_RIGHT_ID = R.id.title_bar_right;
    protected final int FIRST_TITLE_RIGHT_ID = R.id.title_bar_first_right;

    /**
     * 需要显示的布局
     *
     * @return
     */
    public abstract int setLayoutResource();

    /**
     * fragment中的findViewById放入此方法中
     *
     * @param contentView
     */
    public abstract void findViewInThisFunction(View contentView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * 自己写的TitleBar View
         */
        View contentView = inflater.inflate(R.layout.title_bar_content, container, false);

        // The subclass layout is added as a child of this LinearLayout inside the wrapper.
        LinearLayout mTitleBarContentLayout = (LinearLayout) contentView.findViewById(R.id.title_bar_content);

        /**
         * 找到TitleBar
         */
        mTitleBar = (TitleBar) contentView.findViewById(R.id.title_bar);

        /**
         * 获取布局文件
         */
        View view = inflater.inflate(setLayoutResource(), null);
        // The subclass layout is inflated with no parent, so its root's own size attributes are
        // not applied; this addView call makes it fill the content area in both directions
        // instead.
        mTitleBarContentLayout.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The wrapper view is passed, so findViewById there reaches both the title bar and the
        // subclass's views.
        findViewInThisFunction(view);
    }

    public void setTitleBarVisibility(@Visibility int visibility) {
        mTitleBar.setVisibility(visibility);
    }

    public void setTitleBarText(String content) {
        mTitleBar.setTitleBarText(content);
    }

    /**
     * Takes a color resource ID, not a color value. It is resolved through getContext, so the
     * fragment must be attached.
     */
    public void setTitleBarColor(int colorRes) {
        mTitleBar.setTitleBarColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setTitleBarLeft(int res) {
        mTitleBar.setLeftDrawable(res);
    }

    public void setTitleBarRight(int res) {
        mTitleBar.setRightDrawable(res);
    }

    public void setTitleBarRightPadding(int rightPx) {
        mTitleBar.setRightDrawablePadding(rightPx);
    }

    public void setTitleBarLeft(String text) {
        mTitleBar.setLeftText(text);
    }

    public void setTitleBarRight(String text) {
        mTitleBar.setRightText(text);
    }

    public void setTitleBarLeftVisibility(@Visibility int visibility) {
        mTitleBar.setLeftVisibility(visibility);
    }


    public void setTitleBarRight(String text, int res, boolean showIcon) {
        mTitleBar.setRightTextAndIcon(text, res, showIcon);
    }

    public void setTitleBarLeft(String text, int res, boolean showIcon) {
        mTitleBar.setLeftTextAndIcon(text, res, showIcon);
    }

    public void setTitleBarRightVisibility(@Visibility int visibility) {
        mTitleBar.setRightVisibility(visibility);
    }

    public void setTitleBarLeftClick(View.OnClickListener onClickListener) {
        mTitleBar.setTitleBarLeftClick(onClickListener);
    }

    public void setTitleBarRightClick(View.OnClickListener onClickListener) {
        mTitleBar.setTitleBarRightClick(onClickListener);
    }

    public void setTitleBarRightFirstClick(View.OnClickListener onClickListener) {
        mTitleBar.setTitleBarRightFirstClick(onClickListener);
    }

    public void setTitleBarRightFirstVisibility(@Visibility int visibility) {
        mTitleBar.setRightFirstVisibility(visibility);
    }

    public void setTitleBarRightFirst(int drawableId) {
        mTitleBar.setRightFirstDrawable(drawableId);
    }

    public void setTitleBarTitleClick(View.OnClickListener onClickListener) {
        mTitleBar.setTitleBarTitleClick(onClickListener);
    }

    /**
     * Source-only IntDef that lets lint limit the visibility setters' arguments to VISIBLE,
     * INVISIBLE or GONE; it has no effect at run time.
     */
    @IntDef({View.VISIBLE, View.INVISIBLE, View.GONE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Visibility {
    }
}
