/*
 * Shows local pictures in a RecyclerView as thumbnails with optional checkboxes, plus one extra
 * slot after the last picture. Checked state lives in the adapter's checkedPictures set rather
 * than in the views, so recycled holders are re-synced from the set on each bind. The trailing
 * slot reuses the same layout with the image hidden. It is visible only while fewer pictures are
 * listed than LocalImageHelper's total size and neverShow is false. Taps on a picture go to the
 * OnItemClickListener with the position and that row's CheckBox.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageCheckAdapter extends RecyclerView.Adapter<ImageCheckAdapter.ImageCheckViewHolder> {


    /**
     * View-type codes compared by getItemViewType and onBindViewHolder. onCreateViewHolder
     * inflates the same layout for both types.
     */
    private static final int ITEM_TYPE_ADD = 1000;
    private static final int ITEM_TYPE_PIC = 2000;

    private final Context context;
    private final List<LocalImageHelper.LocalFile> pictures;
    /**
     * Pictures the user has checked. Only the checkbox listeners change it, and it keeps its
     * contents across view recycling.
     */
    private final Set<LocalImageHelper.LocalFile> checkedPictures = new HashSet<>();
    private OnItemClickListener onItemClickListener;
    private boolean showCheckBox;
    private boolean neverShow;

    public final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Changes only the flag. Rows shown on screen pick it up when they are next bound, so they
     * need a refresh such as notifyDataSetChanged.
     */
    public void showCheckBox(boolean show) {
        this.showCheckBox = show;
    }

    public ImageCheckAdapter(Context context, List<LocalImageHelper.LocalFile> pictures) {
        this.pictures = pictures;
        this.context = context;
    }

    /**
     * The slot one past the last picture is the extra slot. For example, with 3 pictures,
     * positions 0 to 2 are pictures and 3 is the extra slot, which matches getItemCount returning
     * 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == this.pictures.size()) {
            return ITEM_TYPE_ADD;
        } else {
            return ITEM_TYPE_PIC;
        }
    }

    @NonNull
    @Override
    public ImageCheckViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_image_check_item, parent, false);
        return new ImageCheckViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageCheckViewHolder holder, final int position) {
        if (ITEM_TYPE_ADD == getItemViewType(position)) {
            holder.iv_pic.setVisibility(View.GONE);
            // The old listener is detached before unchecking. Otherwise a listener left over from
            // a picture row would remove that picture from checkedPictures.
            holder.cb_check.setOnCheckedChangeListener(null);
            holder.cb_check.setChecked(false);
            // An empty handler replaces any picture-row handler left on this recycled view, so
            // tapping the extra slot does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            if (pictures.size() < LocalImageHelper.getInstance().getTotalSize() && !getNeverShow()) {
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        } else {
            holder.iv_pic.setVisibility(View.VISIBLE);
            ImageUtil.loadThumbnail(this.pictures.get(position).getThumbnailUri(), holder.iv_pic, R.drawable.iv_default);
            final LocalImageHelper.LocalFile picture = this.pictures.get(position);
            // The listener is cleared before setChecked. This stops the restored state from adding
            // or removing a picture through a stale listener from another row.
            holder.cb_check.setOnCheckedChangeListener(null);
            holder.cb_check.setChecked(checkedPictures.contains(picture));
            holder.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedPictures.add(picture);
                    } else {
                        checkedPictures.remove(picture);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onItemClickListener is called without a null check, so it must be set before
                    // picture rows are tapped. The CheckBox is passed so the caller can work with
                    // the row's check state.
                    onItemClickListener.onClick(position, v.findViewById(R.id.cb_image_check));
                }
            });
        }
        // Applies to both item types, so the extra slot's checkbox follows the same flag.
        if (showCheckBox) {
            holder.cb_check.setVisibility(View.VISIBLE);
        } else {
            holder.cb_check.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.pictures.size() + 1;
    }

    public class ImageCheckViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_pic;
        CheckBox cb_check;

        public ImageCheckViewHolder(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            cb_check = itemView.findViewById(R.id.cb_image_check);

        }
    }

    public interface OnItemClickListener {
        void onClick(int position, CheckBox cb);
    }

    /**
     * When true, the extra slot stays hidden no matter how many pictures are listed.
     */
    public final boolean getNeverShow() {
        return this.neverShow;
    }

    public final void setNeverShow(boolean b) {
        this.neverShow = b;
    }
}
