/*
 * Shows AuditorBossPcBean rows in the same card layout and with the same flow as the other audit
 * adapters: one holder caches the card's views, and each bind fills them and picks a status label.
 * This adapter reads the applicant fields under their own names and takes the time from a date
 * string rather than a millisecond value. Its status codes run from "-3" to "4", and "0" is the
 * one actionable code. Tapping the label while isValid is "0" and status is "0" passes the row to
 * OnDealBossPcListener. Tapping the card passes the view and position to OnDetailListener.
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
import cn.jaltevex.smartSealForHS10.bean.AuditorBossPcBean;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AuditorBossPcAdapter extends RecyclerView.Adapter<AuditorBossPcAdapter.AuditorBossPcViewHolder> {

    private Context context;
    /**
     * The caller's list, stored by reference. getItemCount and onBindViewHolder always read its
     * current contents.
     */
    private List<AuditorBossPcBean.RowsEntity> list;
    private OnDetailListener onDetailListener;
    /**
     * Null until OnDealBossListener(...) is called, and the status "0" button calls it directly.
     */
    private OnDealBossPcListener listener;

    public AuditorBossPcAdapter(Context context, List<AuditorBossPcBean.RowsEntity> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public AuditorBossPcViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row, whatever its viewType, inflates the same card. The parent only supplies
        // layout params because attachToRoot is false.
        return new AuditorBossPcViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_stamp_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final AuditorBossPcViewHolder holder, final int position) {
        AuditorBossPcBean.RowsEntity entity = list.get(position);
        // Passes the avatar value, the target view and a default drawable resource to
        // ImageUtil.loadAvatarImage.
        ImageUtil.loadAvatarImage(entity.getApplicantUserAvatar(), holder.civHead, R.drawable.iv_avatar_default);
        // The stop label and the separate time field are hidden for every row, and tvTitle carries
        // the time.
        holder.tvStop.setVisibility(View.GONE);
        holder.tvName.setText(entity.getApplicantUserName());
        SimpleDateFormat simpleData = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        holder.tvTime.setVisibility(View.GONE);
        // Keeps the first 16 characters, which is the length of a yyyy-MM-dd HH:mm prefix
        // (4+1+2+1+2+1+2+1+2). Trailing seconds are dropped, a string shorter than 16 throws
        // StringIndexOutOfBoundsException, and a null date throws NullPointerException.
        holder.tvTitle.setText("申请时间:" + entity.getCreatedDate().substring(0,16));
        holder.tvReason.setText(entity.getApplicantReason());
        // equals on the literal tolerates a null isValid, which then falls to the else branch.
        if ("0".equals(entity.getIsValid())) {
            // Negative codes are listed before "0". A null status throws NullPointerException in
            // the String switch, and any unlisted code goes to default.
            switch (entity.getStatus()) {
                case "-1":
                    holder.tvStamp.setText("审核失败");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_audit_fail));
                    // Resetting clickability and background matters because a recycled holder may
                    // last have shown the status "0" button.
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "-2":
                    holder.tvStamp.setText("授权自动过期未使用");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_audit_fail));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "-3":
                    holder.tvStamp.setText("过期未归还");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_audit_fail));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "0":
                    // Only this status attaches a click handler, which also makes the label
                    // clickable. At tap time it fetches list.get(position) with the bound position
                    // and calls listener.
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
                case "1":
                    holder.tvStamp.setText("审核通过");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_auditing));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "2":
                    holder.tvStamp.setText("使用中");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_audit_fail));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "3":
                    holder.tvStamp.setText("使用完毕按时归还");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_success));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "4":
                    holder.tvStamp.setText("使用完毕超期归还");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_drop));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                // Covers any status outside "-3" to "4", for example "5", while isValid is "0".
                default:
                    holder.tvStamp.setText("失效");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_invalid));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
            }
        } else {
            // Any isValid other than "0", including null, overrides the status completely.
            holder.tvStamp.setText("换章失效");
            holder.tvStamp.setTextColor(ContextCompat.getColor(context, R.color.change_seal_status_invalid));
            holder.tvStamp.setClickable(false);
            holder.tvStamp.setBackground(null);
        }
        // The listener is replaced on each bind so it reports this bind's position.
        // onDetailListener must be set before a card is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailListener.onDetailClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list directly, so an empty list shows no cards.
        return list.size();
    }

    public class AuditorBossPcViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civHead;
        TextView tvName;
        TextView tvReason;
        TextView tvTime;
        TextView tvTitle;
        TextView tvStamp;
        TextView tvStop;

        /**
         * Looks up all seven views once per holder, so later binds only set their values.
         */
        public AuditorBossPcViewHolder(View itemView) {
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
     * Despite its name, this stores the status "0" button listener, and a second call replaces the
     * first.
     */
    public void OnDealBossListener(OnDealBossPcListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the whole row rather than a position, fetched from the list when the label is
     * tapped.
     */
    public interface OnDealBossPcListener {
        void onClick(AuditorBossPcBean.RowsEntity entity);
    }

    public void setOnDetailListener(OnDetailListener onDetailListener) {
        this.onDetailListener = onDetailListener;
    }

    public interface OnDetailListener {
        void onDetailClick(View view, int position);
    }
}
