/*
 * Wraps a subclass screen in a shared layout that holds a title bar and a content area, and
 * forwards title bar settings to that TitleBar. onCreate inflates the wrapper and gives the left
 * button a finish action. A subclass's later setContentView puts its own layout inside the content
 * area and makes the wrapper the window content. findViewById searches the wrapper first, so views
 * from both layouts are found even before the window content is set.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.widget.TitleBar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressLint("Registered")
public class TitleBarActivity extends BaseActivity {

    private LinearLayout mLayoutContent;
    private View mLayoutMain;
    public TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated before any lookup because the overridden findViewById reads mLayoutMain; a
        // lookup made earlier, for example during super.onCreate, would hit a null field.
        mLayoutMain = getLayoutInflater().inflate(R.layout.title_bar_content, null);
        mLayoutContent = findViewById(R.id.title_bar_content);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setLeftDrawable(R.drawable.ic_action_back);
        mTitleBar.setTitleBarLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public <T extends View> T findViewById(int id) {
        View view = mLayoutMain.findViewById(id);
        if (null == view) {
            return super.findViewById(id);
        } else {
            return (T) view;
        }
    }

    @Override
    public void setContentView(int resId) {
        View view = getLayoutInflater().inflate(resId, null);
        // -1 is MATCH_PARENT for both sides. It is given here because inflating with a null parent
        // drops the root layout params from the XML. This must run after this class's onCreate,
        // which sets mLayoutContent.
        mLayoutContent.addView(view, -1, -1);
        super.setContentView(mLayoutMain);
    }

    public ImageView getRightImageView(){
        return mTitleBar.getIvRight();
    }

    public void setTitleBarText(String title) {
        mTitleBar.setTitleBarText(title);
    }

    public void setTitleBarColor(@ColorRes int color) {
        mTitleBar.setTitleBarColor(ContextCompat.getColor(mContext, color));
    }

    public void setTitleBarLeft(@DrawableRes int leftResId) {
        mTitleBar.setLeftDrawable(leftResId);
    }

    public void setTitleBarRight(@DrawableRes int rightResId) {
        mTitleBar.setRightDrawable(rightResId);
    }

    public void setTitleBarRightPadding(int padding) {
        mTitleBar.setRightDrawablePadding(padding);
    }

    public void setTitleBarLeft(String left) {
        mTitleBar.setLeftText(left);
    }

    public void setTitleBarRight(String right) {
        mTitleBar.setRightText(right);
    }

    public void setTitleBarRight(String text, int drawable, boolean showRightIcon) {
        mTitleBar.setRightTextAndIcon(text, drawable, showRightIcon);
    }

    public void setTitleBarLeft(String text, int drawable, boolean showLeftIcon) {
        mTitleBar.setLeftTextAndIcon(text, drawable, showLeftIcon);
    }

    public void setTitleBarLeftVisibility(@Visibility int visibility) {
        mTitleBar.setLeftVisibility(visibility);
    }

    public void setTitleBarRightVisibility(@Visibility int visibility) {
        mTitleBar.setRightVisibility(visibility);
    }

    public void setTitleBarVisibility(@Visibility int visibility) {
        mTitleBar.setVisibility(visibility);
    }

    public void setTitleBarLeftClick(View.OnClickListener clickListener) {
        mTitleBar.setTitleBarLeftClick(clickListener);
    }

    public void setTitleBarRightClick(View.OnClickListener clickListener) {
        mTitleBar.setTitleBarRightClick(clickListener);
    }

    public void setTitleBarTitleClick(View.OnClickListener clickListener) {
        mTitleBar.setTitleBarTitleClick(clickListener);
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public void setTitleBarRightFirstClick(View.OnClickListener clickListener) {
        mTitleBar.setTitleBarRightFirstClick(clickListener);
    }

    public void setTitleBarRightFirstVisibility(@Visibility int visibility) {
        mTitleBar.setRightFirstVisibility(visibility);
    }

    public void setTitleBarRightFirst(@DrawableRes int rightResId) {
        mTitleBar.setRightFirstDrawable(rightResId);
    }
    /**
     * Source-retention marker that lets lint restrict the visibility setters to the three View
     * constants; it adds nothing at run time.
     */
    @IntDef({View.VISIBLE, View.INVISIBLE, View.GONE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Visibility {
    }
}
