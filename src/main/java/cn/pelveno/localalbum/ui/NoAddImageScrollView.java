/*
 * Horizontal single-row RecyclerView that shows LocalFile pictures through a NoAddImageAdapter
 * sharing the same list object, so appended files appear once the adapter is notified. After each
 * append or setup outside edit mode it writes the list size into LocalImageHelper as the current
 * count, which needs LocalImageHelper.init to have run. Tapping an item opens PagerView at that
 * index with the full list, and delete and add events are handed on to the listeners set on this
 * view.
 */
package cn.pelveno.localalbum.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import cn.pelveno.localalbum.common.LocalImageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoAddImageScrollView extends RecyclerView {
    private List<LocalImageHelper.LocalFile> pictures = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private Context context;

    /**
     * Adds the files, refreshes the adapter and publishes the new count, then clears the passed-in
     * list, so callers must not keep relying on it; scrolls to the position equal to the new size.
     */
    public void addFiles(List<LocalImageHelper.LocalFile> mPictures) {
        this.pictures.addAll(mPictures);
        getAdapter().notifyDataSetChanged();
        LocalImageHelper.getInstance().setCurrentSize(pictures.size());
        mPictures.clear();
        scrollToPosition(pictures.size());
    }

    /**
     * Returns the list the adapter displays, not a copy; changes made through it need an adapter
     * notification to show.
     */
    public List<LocalImageHelper.LocalFile> getFiles() {
        return pictures;
    }

    public NoAddImageScrollView(Context context) {
        this(context, null);
    }

    public NoAddImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
        NoAddImageAdapter itemAdapter = new NoAddImageAdapter(context, pictures, names);
        itemAdapter.setOnItemClickListener(new NoAddImageAdapter.OnItemClickListener() {


            @Override
            public void onClick(int position) {
                showViewPager(position);
            }
        });
        itemAdapter.setOnDeleteListener(new NoAddImageAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Nothing is removed here; the outer listener gets only the position, and without
                // one the delete event is ignored.
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete(position);
                }
            }
        });
        itemAdapter.setOnAddListener(new NoAddImageAdapter.OnAddListener() {
            @Override
            public void onClick() {
                if (onAddListener != null) {
                    onAddListener.onClick();
                }
            }
        });
        setAdapter(itemAdapter);
        // Not run in edit mode, as in a layout preview, so the singleton is not called there.
        if (!isInEditMode()) {
            LocalImageHelper.getInstance().setCurrentSize(pictures.size());
        }
    }

    private void showViewPager(int index) {
        Intent intent = new Intent(context, PagerView.class);
        // Sends the full list as a Serializable extra under FILE_LIST and the tapped position
        // under INDEX.
        intent.putExtra("FILE_LIST", (Serializable) pictures);
        intent.putExtra("INDEX", index);
        context.startActivity(intent);
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public OnDeleteListener onDeleteListener;

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public interface OnAddListener {
        void onClick();
    }

    public OnAddListener onAddListener;

    /**
     * Casts to NoAddImageAdapter, which holds only while the adapter set in init is still in
     * place.
     */
    public void setNeverShowAddButton(boolean neverShowAddButton) {
        ((NoAddImageAdapter) getAdapter()).setNeverShow(neverShowAddButton);
    }


    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }
}
