/*
 * Shows a list of AuditorBossBean rows as cards built from the rv_stamp_list_item layout, each
 * with avatar, applicant, application time, reason and a status label. onCreateViewHolder inflates
 * a card and its holder caches the views once, and onBindViewHolder fills them from the row at the
 * given position. The label text and colour come from isValid and status. Only status "2" under
 * isValid "0" makes the label a button, which hands its row to the OnDealBossListener. A tap
 * anywhere on a card sends the view and position to the OnDetailListener.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.AuditorBossBean;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AuditorBossAdapter extends RecyclerView.Adapter<AuditorBossAdapter.AuditorBossViewHolder> {

    private Context context;
    /**
     * Rows are kept by reference, not copied. Changes the caller makes show up in getItemCount and
     * in later binds once the adapter is notified.
     */
    private List<AuditorBossBean.RowsEntity> list;
    private OnDetailListener onDetailListener;
    /**
     * Receives the row when the action label is tapped, and stays null until
     * OnDealBossListener(...) is called.
     */
    private OnDealBossListener listener;

    public AuditorBossAdapter(Context context, List<AuditorBossBean.RowsEntity> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public AuditorBossViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same card. Passing parent with attachToRoot false gives the
        // card the parent's layout params and leaves the attaching to RecyclerView.
        return new AuditorBossViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_stamp_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final AuditorBossViewHolder holder, final int position) {
        AuditorBossBean.RowsEntity entity = list.get(position);
        ImageUtil.loadAvatarImage(entity.getAvatar(), holder.civHead, R.drawable.iv_avatar_default);
        // The stop label and the separate time field are hidden on every row, and tvTitle shows
        // the application time instead.
        holder.tvStop.setVisibility(View.GONE);
        holder.tvName.setText(entity.getAppllicant());
        SimpleDateFormat simpleData = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        holder.tvTime.setVisibility(View.GONE);
        // createdDate must be a decimal string of epoch milliseconds. Long.parseLong throws
        // NumberFormatException on null, empty or non-digit text before anything is formatted.
        holder.tvTitle.setText("申请时间:" + simpleData.format(Long.parseLong(entity.getCreatedDate())));
        holder.tvReason.setText(entity.getApplyReason());
        // Calling equals on the literal is null-safe, so a null isValid takes the else branch like
        // any value other than "0".
        if ("0".equals(entity.getIsValid())) {
            // A switch on a String throws NullPointerException when status is null. Any unlisted
            // value, such as "7", goes to default.
            switch (entity.getStatus()) {
                case "0":
                    holder.tvStamp.setText("开启中");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_auditing));
                    // Holders are recycled, so each non-actionable branch clears the clickability
                    // and background that case "2" may have set for an earlier row.
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "1":
                    holder.tvStamp.setText("审核通过");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_audit_fail));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "2":
                    // setOnClickListener also marks the label clickable. The handler reads
                    // list.get(position) at tap time, using the position captured at this bind,
                    // and listener must be set before the tap.
                    holder.tvStamp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(list.get(position));
                        }
                    });
                    holder.tvStamp.setText("审核");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.blue1));
                    holder.tvStamp.setBackgroundResource(R.drawable.sl_bg_white_blue1_white_blue2_corner4);
                    break;
                case "3":
                    holder.tvStamp.setText("审核失败");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_success));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "4":
                    holder.tvStamp.setText("审核过期");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_drop));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "5":
                    holder.tvStamp.setText("授权过期");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_drop));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "6":
                    holder.tvStamp.setText("已完成");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_drop));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                default:
                    holder.tvStamp.setText("失效");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_invalid));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
            }
        } else {
            // When isValid is not "0", status is not read at all.
            holder.tvStamp.setText("换章失效");
            holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_invalid));
            holder.tvStamp.setClickable(false);
            holder.tvStamp.setBackground(null);
        }
        // This runs on every bind and replaces the recycled card's previous listener. The detail
        // listener gets the clicked view and the bound position, not the row, and must be set
        // before any tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailListener.onDetailClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class AuditorBossViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civHead;
        TextView tvName;
        TextView tvReason;
        TextView tvTime;
        TextView tvTitle;
        TextView tvStamp;
        TextView tvStop;

        /**
         * Each view is looked up once, when the holder is created, and then reused on every bind
         * of this holder.
         */
        public AuditorBossViewHolder(View itemView) {
            super(itemView);
            civHead = (CircleImageView) itemView.findViewById(R.id.civ_stamp_list_preview);
            tvName = (TextView) itemView.findViewById(R.id.tv_stamp_list_name);
            tvReason = (TextView) itemView.findViewById(R.id.tv_stamp_list_reason);
            tvTime = (TextView) itemView.findViewById(R.id.tv_stamp_list_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_stamp_list_reason_title);
            tvStamp = (TextView) itemView.findViewById(R.id.tv_stamp_list_stamp);
            tvStop = (TextView) itemView.findViewById(R.id.tv_stamp_list_stop);
        }


    }

    /**
     * Stores the listener that the status "2" button calls. A later call replaces it.
     */
    public void OnDealBossListener(OnDealBossListener listener) {
        this.listener = listener;
    }

    public interface OnDealBossListener {
        void onClick(AuditorBossBean.RowsEntity entity);
    }

    public void setOnDetailListener(OnDetailListener onDetailListener) {
        this.onDetailListener = onDetailListener;
    }

    public interface OnDetailListener {
        void onDetailClick(View view, int position);
    }
}
