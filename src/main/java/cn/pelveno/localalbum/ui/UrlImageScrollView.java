/*
 * A single horizontal row of images given as path strings, each shown with a name and a delete
 * control. addFiles wraps each path in a LocalFile and appends it to the pictures list shared with
 * the ImageAdapter created in init, then refreshes the adapter and reports the new total to the
 * LocalImageHelper singleton. Tapping an image opens the full-screen pager at that position, while
 * a delete tap only passes the position on to the registered OnDeleteListener and does not change
 * the list here.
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

/**
 * @ClassName UrlImageScrollView
 */

public class UrlImageScrollView extends RecyclerView {
    private Context context;
    /**
     * Shared by reference with the adapter, so appending here and notifying the adapter is what
     * makes new images appear.
     */
    private List<LocalImageHelper.LocalFile> pictures = new ArrayList<>();
    /**
     * Handed to the adapter with the pictures; entry i lines up with picture i only if every batch
     * comes through the two-argument addFiles with equal-length lists.
     */
    private List<String> names = new ArrayList<>();
    public OnDeleteListener onDeleteListener;

    public UrlImageScrollView(Context context) {
        this(context,null);
    }

    public UrlImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Names are appended before the pictures, and the count reported afterwards is the total held,
     * not the number just added.
     */
    public void addFiles(List<String> paths,List<String> names){
        this.names.addAll(names);
        for (String path : paths) {
            LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
            localFile.setOriginalUri(path);
            localFile.setThumbnailUri(path);
            pictures.add(localFile);
        }
        getAdapter().notifyDataSetChanged();
        LocalImageHelper.getInstance().setCurrentSize(pictures.size());
    }

    public void addFiles(List<String> paths){
        for (String path : paths) {
            LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
            localFile.setOriginalUri(path);
            localFile.setThumbnailUri(path);
            pictures.add(localFile);
        }
        getAdapter().notifyDataSetChanged();
        LocalImageHelper.getInstance().setCurrentSize(pictures.size());
    }

    public List<LocalImageHelper.LocalFile> getFiles(){
        return pictures;
    }

    private void init() {
        //设置布局的方向 HORIZONTAL
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        ImageAdapter adapter = new ImageAdapter(context, pictures,names);
        adapter.setNeverShow(true);
        adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                showViewPager(position);
            }
        });
        adapter.setOnDeleteListener(new ImageAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Without a registered listener a delete tap is ignored.
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete(position);
                }
            }
        });
        setAdapter(adapter);
        // The singleton is not touched while the view is rendered in a layout editor preview.
        if (!isInEditMode()) {
            LocalImageHelper.getInstance().setCurrentSize(pictures.size());
        }

    }

    /**
     * @Title: ViewPager
     * @param index 初始位置
     */
    private void showViewPager(int index) {
        Intent intent = new Intent(context, PagerView.class);
        // The whole picture list goes to the pager along with the tapped index, so it can open on
        // that image and page to the others.
        intent.putExtra("FILE_LIST", (Serializable) pictures); //使用ArrayList传递数据
        intent.putExtra("INDEX", index);
        context.startActivity(intent);
    }

    public interface OnDeleteListener {
      void onDelete(int position);
    }

   /**
    * Replaces any earlier listener; passing null makes delete taps do nothing.
    */
   public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

}
