/*
 * A single horizontal row of images given as path strings, where each tap either opens a
 * full-screen pager at that image or, once check boxes are shown, toggles that image's id in a
 * selection list. addFiles wraps each path in a LocalFile, appends it to the same pictures list
 * the ImageCheckAdapter was built on in init, refreshes the adapter and reports the new total to
 * the LocalImageHelper singleton. In selection mode the tapped position indexes picIds, and after
 * every toggle the full checkIds list goes to the registered OnItemClickListener.
 */
package cn.pelveno.localalbum.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.CheckBox;

import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.jaltevex.smartSealForHS10.adapter.ImageCheckAdapter;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName UrlImageCheckScrollView
 * @Description 网络图片列表，带checkBox
 */

public class UrlImageCheckScrollView extends RecyclerView {
    private Context context;
    /**
     * The adapter holds this same list object, so appending to it and then notifying the adapter
     * is how new images show up; the pager also receives the whole list.
     */
    private List<LocalImageHelper.LocalFile> pictures = new ArrayList<>();
    /**
     * Entry i is the id of picture i only when every batch is added through the two-argument
     * addFiles.
     */
    private List<String> picIds = new ArrayList<>();
    private List<String> paths = new ArrayList<>();
    OnItemClickListener onItemClickListener;
    ImageCheckAdapter adapter;
    /**
     * Chooses the click branch: true toggles selection, false opens the pager.
     */
    boolean isShow = false;
    List<String> checkPaths = new ArrayList<>();
    /**
     * Selected ids in the order they were first checked; the contains checks keep each id in the
     * list at most once.
     */
    List<String> checkIds = new ArrayList<>();

    public UrlImageCheckScrollView(Context context) {
        this(context,null);
    }

    public UrlImageCheckScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Both lists are appended in the same call, so equal lengths keep positions aligned: after
     * addFiles([a, b], ["7", "9"]) on an empty view, tapping position 1 in selection mode selects
     * "9".
     */
    public void addFiles(List<String> paths,List<String> picIds){
        this.paths.addAll(paths);
        this.picIds.addAll(picIds);
        for (String path : paths) {
            LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
            localFile.setOriginalUri(path);
            localFile.setThumbnailUri(path);
            pictures.add(localFile);
        }
        getAdapter().notifyDataSetChanged();
        // Reports the total number of pictures held, not the number just added.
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

    /**
     * Switching the mode does not clear checkIds, so earlier selections remain after the boxes are
     * hidden and shown again.
     */
    public void setCheckBosShow(boolean isCheck){
        this.isShow = isCheck;
        adapter.showCheckBox(isCheck);
        adapter.notifyDataSetChanged();
    }

    private void init() {
        //设置布局的方向 HORIZONTAL
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        adapter = new ImageCheckAdapter(context, pictures);
        adapter.setNeverShow(true);
        adapter.setOnItemClickListener(new ImageCheckAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, CheckBox checkBox) {
                if (isShow) {
                    if (position >= picIds.size()) {
                        return;
                    }
                    // The box is flipped here by hand, and checkIds is updated to match, so the
                    // list always mirrors the boxes that were tapped.
                    if(checkBox.isChecked()){
                        checkBox.setChecked(false);
                        // picIds is indexed by adapter position; pictures added by the
                        // one-argument addFiles have no entry and cannot be selected.
                        if (checkIds.contains(picIds.get(position))) {
                            checkIds.remove(picIds.get(position));
                        }
                    }else{
                        checkBox.setChecked(true);
                        if (!checkIds.contains(picIds.get(position))) {
                            checkIds.add(picIds.get(position));
                            LogUtil.d("----------"+picIds.get(position));
                        }
                    }
                    // The listener gets the live checkIds list itself after each change, not a
                    // copy.
                    onItemClickListener.onClick(checkIds);

                }else{
                    showViewPager(position);
                }
            }
        });
        setAdapter(adapter);
        // Skips the singleton while the view is drawn in a layout editor preview.
        if (!isInEditMode()) {
            LocalImageHelper.getInstance().setCurrentSize(pictures.size());
        }
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * @Title: ViewPager
     * @param index 初始位置
     */
    private void showViewPager(int index) {
        // The pager receives the entire picture list plus the tapped index, so it can start on
        // that image and move to the others.
        Intent intent = new Intent(context, PagerView.class);
        intent.putExtra("FILE_LIST", (Serializable) pictures); //使用ArrayList传递数据
        intent.putExtra("INDEX", index);
        context.startActivity(intent);
    }


    public interface OnItemClickListener {
        void onClick(List<String> checkIds);
    }


}
