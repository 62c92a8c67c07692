/*
 * RecyclerView that asks its listener for the next page when a scroll shows the last item. Two
 * flags gate requests: isLoadingMore, set when onLoadMore fires and cleared by loadMoreComplete,
 * stops repeat calls while a page loads; noMore, passed to loadMoreComplete, stops them after the
 * last page. Setting the listener clears both, so loading resumes after a refresh. Only a
 * LinearLayoutManager or one of its subclasses is handled.
 */
package cn.jaltevex.smartSealForHS10.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑到最后一项时自动加载下一页的 RecyclerView
 */
public class AutoRecyclerView extends RecyclerView {

    private LoadDataListener loadDataListener;
    /** 正在加载下一页，等待 loadMoreComplete */
    private boolean isLoadingMore;
    /** 已是最后一页，不再加载 */
    private boolean noMore;

    public AutoRecyclerView(Context context) {
        super(context);
    }

    public AutoRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置加载更多的监听，同时重新允许加载（刷新后调用）
     */
    public void setLoadDataListener(LoadDataListener loadDataListener) {
        this.loadDataListener = loadDataListener;
        this.isLoadingMore = false;
        this.noMore = false;
    }

    /**
     * 一页加载结束
     *
     * @param noMore 为 true 时表示已没有更多数据
     */
    public void loadMoreComplete(boolean noMore) {
        this.isLoadingMore = false;
        this.noMore = noMore;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // An upward scroll (dy < 0) never triggers a load; dy == 0 still can.
        if (loadDataListener == null || isLoadingMore || noMore || dy < 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // Fires only when the very last adapter position is visible, e.g. 20 items and last
        // visible position 19; an empty list never loads.
        if (itemCount > 0 && lastVisible == itemCount - 1) {
            isLoadingMore = true;
            loadDataListener.onLoadMore();
        }
    }

    public interface LoadDataListener {
        void onLoadMore();
    }
}
