/*
 * Shows a caller-owned list of EnclosureBean attachments, one row per entry from
 * item_enclosure_list, with the entry's original file name. The adapter does no navigation itself.
 * A tap on a row reports the view and its position to the OnDetailListener set by the caller,
 * which decides what to open.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.EnclosureBean;
import cn.jaltevex.smartSealForHS10.view.CircleImageView;

import java.util.List;

public class EnclosureListAdapter extends RecyclerView.Adapter<EnclosureListAdapter.EnclosureViewHolder> {
    private Context context;
    private List<EnclosureBean> list;
    private OnDetailListener onDetailListener;

    public EnclosureListAdapter(Context context, List<EnclosureBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public EnclosureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EnclosureViewHolder(LayoutInflater.from(context).inflate
                (R.layout.item_enclosure_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EnclosureViewHolder holder, final int position) {
        // The bean is read by the position the RecyclerView passes in; the list must hold an entry
        // at that index.
        EnclosureBean bean = list.get(position);
        holder.fileName.setText(bean.getOriginalName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDetailListener must be set before the first tap, as it is called without a
                // null check; the position is the one captured at bind.
                onDetailListener.onDetailClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows; the list is read live, so changes show after the adapter is
        // notified.
        return list.size();
    }

    public class EnclosureViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civHead;
        TextView fileName;
        TextView fileSize;

        public EnclosureViewHolder(View itemView) {
            super(itemView);
            // Only the file name view is looked up from the row layout.
            fileName = (TextView) itemView.findViewById(R.id.item_enclosure_file_name);
        }
    }

    /**
     * 跳转到详情
     */
    public interface OnDetailListener {
        void onDetailClick(View view, int position);
    }

    /**
     * Sets the single receiver of row taps, replacing any earlier one.
     */
    public void setOnDetailListener(OnDetailListener onDetailListener) {
        this.onDetailListener = onDetailListener;
    }
}
