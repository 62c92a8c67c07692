/*
 * A ViewPager that ignores touch, so pages change only through calls such as setCurrentItem.
 */
package cn.jaltevex.smartSealForHS10.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页Tab的ViewPager：不能左右滑动，只由代码切换页面
 */
public class MainTabsViewPager extends ViewPager {

    public MainTabsViewPager(Context context) {
        super(context);
    }

    public MainTabsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // It never intercepts, so child views keep receiving all touches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Because the pager does not consume touches, a swipe never moves it.
        return false;
    }
}
