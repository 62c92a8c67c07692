/*
 * Picker for one album folder: the folder name arrives in the intent and also titles the bar, and
 * its files come from the LocalImageHelper singleton into a three-column grid. Taps toggle files
 * in a local checked list, refusing new picks once the limit is reached. The back button only
 * finishes, leaving the helper untouched, so picks made here are dropped.
 */
package cn.pelveno.localalbum.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.TitleBarActivity;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of one album folder ("local_folder_name") where pictures are checked; "完成" adds them to
 * LocalImageHelper's checkedItems and sets its result flag, within the helper's totalSize.
 */
public class LocalAlbumDetail extends TitleBarActivity {

    private List<LocalImageHelper.LocalFile> files = new ArrayList<>();
    private List<LocalImageHelper.LocalFile> checked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album_detail);
        String folderName = getIntent().getStringExtra("local_folder_name");
        setTitleBarText(folderName);
        setTitleBarLeft(R.drawable.ic_action_back);
        setTitleBarLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleBarRight("完成");
        setTitleBarRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection keeps the screen open with a toast, so the caller never gets
                // RESULT_OK with nothing picked here.
                if (checked.isEmpty()) {
                    ShowToast.shortTime("请选择图片");
                    return;
                }
                // Appended to whatever the helper already holds, not replacing it.
                LocalImageHelper.getInstance().getCheckedItems().addAll(checked);
                LocalImageHelper.getInstance().setResultOk(true);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        List<LocalImageHelper.LocalFile> folder = LocalImageHelper.getInstance().getFolder(folderName);
        // A folder the helper does not know gives an empty grid.
        if (folder != null) {
            files.addAll(folder);
        }
        RecyclerView rvDetail = findViewById(R.id.rv_local_album_detail);
        rvDetail.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvDetail.setAdapter(new DetailAdapter(mContext));
    }

    private class DetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {
        private Context context;

        DetailAdapter(Context context) {
            this.context = context;
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_local_album_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(final DetailViewHolder holder, int position) {
            LocalImageHelper.LocalFile file = files.get(position);
            ImageUtil.loadThumbnail(file.getThumbnailUri(), holder.imageView, R.drawable.iv_default);
            // Rebinding restores the checkbox from the checked list, since recycled views keep the
            // previous item's state.
            holder.checkBox.setChecked(checked.contains(file));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than bind time, so the click
                    // follows the item if positions shift.
                    LocalImageHelper.LocalFile file = files.get(holder.getAdapterPosition());
                    if (checked.contains(file)) {
                        checked.remove(file);
                    } else {
                        // Pictures already in the caller's list and already picked count against
                        // the total as well.
                        LocalImageHelper helper = LocalImageHelper.getInstance();
                        // E.g. totalSize 9, currentSize 4, 2 already checked and 3 picked here:
                        // 4+2+3 = 9 >= 9, so a further pick is refused; unchecking never reaches
                        // this check.
                        if (helper.getCurrentSize() + helper.getCheckedItems().size() + checked.size() >= helper.getTotalSize()) {
                            ShowToast.shortTime("最多选择" + helper.getTotalSize() + "张图片");
                            return;
                        }
                        checked.add(file);
                    }
                    // Set from the list rather than flipped, so the box and the list always agree.
                    holder.checkBox.setChecked(checked.contains(file));
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    private static class DetailViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkBox;

        DetailViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_local_album_detail_image);
            checkBox = itemView.findViewById(R.id.cb_local_album_detail_check);
        }
    }
}
