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
import cn.jaltevex.smartSealForHS10.bean.AuditorChangeBean;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Binds AuditorChangeBean rows to the shared rv_stamp_list_item card, showing avatar, applicant,
 * time, reason and a status label. Each holder looks its views up once, and onBindViewHolder fills
 * them from the row at the given position. A single formatter field turns the millisecond
 * createdDate into minute-precision text. The label depends on isValid and on status codes "-2" to
 * "5". Only status "0" under isValid "0" becomes a tappable button, which passes the row to
 * OnDealChangeListener. A tap on the card reports the view and position to OnDetailListener.
 */
public class AuditorChangeAdapter extends RecyclerView.Adapter<AuditorChangeAdapter.AuditorChangeViewHolder> {

    private Context context;
    /**
     * Held by reference from the constructor, so edits made by the caller are what later binds and
     * getItemCount see.
     */
    private List<AuditorChangeBean.RowsEntity> list;
    private OnDetailListener onDetailListener;
    /**
     * Set only through setOnStealChangeListener, and called when the status "0" label is tapped.
     */
    private OnDealChangeListener listener;
    /**
     * One formatter built with the adapter is reused by every bind instead of a new one each time.
     * Its pattern gives minute precision, 16 characters long.
     */
    private SimpleDateFormat simpleData = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.CHINA);

    public AuditorChangeAdapter(Context context, List<AuditorChangeBean.RowsEntity> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public AuditorChangeViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        // The same card layout is used for every viewType. attachToRoot is false because
        // RecyclerView attaches the view itself.
        return new AuditorChangeViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_stamp_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final AuditorChangeViewHolder holder,
                                 final int position) {
        AuditorChangeBean.RowsEntity entity = list.get(position);
        ImageUtil.loadAvatarImage(entity.getApplicantUserAvatar(), holder.civHead,
                R.drawable.iv_avatar_default);
        // The stop label and time field are hidden on every row, and the application time goes
        // into tvTitle.
        holder.tvStop.setVisibility(View.GONE);
        holder.tvName.setText(entity.getApplicantUserName());
        holder.tvTime.setVisibility(View.GONE);
        // createdDate must parse as a long of epoch milliseconds. Null or non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        holder.tvTitle.setText("申请时间:"
                + simpleData.format(Long.parseLong(entity.getCreatedDate())));
        holder.tvReason.setText(entity.getReason());
        // Putting the literal first keeps a null isValid from throwing and sends it to the else
        // branch.
        if ("0".equals(entity.getIsValid())) {
            // A null status throws NullPointerException in this String switch. Codes not listed
            // below, such as "6", reach default.
            switch (entity.getStatus()) {
                case "-1":
                    holder.tvStamp.setText("审核过期");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context,
                            R.color.change_seal_status_audit_fail));
                    // Recycled holders can carry the clickable state and selector background from
                    // a status "0" row, so each passive branch clears both.
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "-2":
                    holder.tvStamp.setText("授权过期");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context,
                            R.color.change_seal_status_audit_fail));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "0":
                    // setOnClickListener makes the label clickable again. The handler looks up
                    // list.get(position) when tapped, using the position fixed at this bind, and
                    // needs listener to be set by then.
                    holder.tvStamp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(list.get(position));
                        }
                    });
                    holder.tvStamp.setText("审核");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context,
                            R.color.blue1));
                    // The selector background marks this as the only actionable state, and every
                    // other branch removes it.
                    holder.tvStamp.setBackgroundResource(R.drawable.sl_bg_white_blue1_white_blue2_corner4);
                    break;
                case "1":
                    holder.tvStamp.setText("审核通过");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context,
                            R.color.change_seal_status_audit_fail));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "2":
                    holder.tvStamp.setText("审核失败");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context,
                            R.color.change_seal_status_audit_fail));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "3":
                    holder.tvStamp.setText("换章结束");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context,
                            R.color.change_seal_status_success));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "4":
                    holder.tvStamp.setText("放弃执行");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context,
                            R.color.change_seal_status_drop));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "5":
                    holder.tvStamp.setText("换章中");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context,
                            R.color.change_seal_status_drop));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                // Reached for any status outside "-2" to "5" while isValid is "0".
                default:
                    holder.tvStamp.setText("失效");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(context,
                            R.color.change_seal_status_invalid));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
            }
        } else {
            // Shown whenever isValid is not "0", and status is never examined in that case.
            holder.tvStamp.setText("换章失效");
            holder.tvStamp.setTextColor(ContextCompat.getColor(context,
                    R.color.change_seal_status_invalid));
            holder.tvStamp.setClickable(false);
            holder.tvStamp.setBackground(null);
        }
        // Installed on each bind, so a recycled card reports its new position. onDetailListener
        // must be set before the first tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailListener.onDetailClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count tracks the shared list, so zero rows means nothing is bound.
        return list.size();
    }

    public class AuditorChangeViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civHead;
        TextView tvName;
        TextView tvReason;
        TextView tvTime;
        TextView tvTitle;
        TextView tvStamp;
        TextView tvStop;

        /**
         * Caches each child view once per holder, so onBindViewHolder only updates their contents.
         */
        public AuditorChangeViewHolder(View itemView) {
            super(itemView);
            civHead =
                    (CircleImageView) itemView.findViewById(R.id.civ_stamp_list_preview);
            tvName = (TextView) itemView.findViewById(R.id.tv_stamp_list_name);
            tvReason =
                    (TextView) itemView.findViewById(R.id.tv_stamp_list_reason);
            tvTime = (TextView) itemView.findViewById(R.id.tv_stamp_list_time);
            tvTitle =
                    (TextView) itemView.findViewById(R.id.tv_stamp_list_reason_title);
            tvStamp =
                    (TextView) itemView.findViewById(R.id.tv_stamp_list_stamp);
            tvStop = (TextView) itemView.findViewById(R.id.tv_stamp_list_stop);
        }


    }

    /**
     * Stores the listener for the status "0" button, and a later call replaces the earlier one.
     */
    public void setOnStealChangeListener(OnDealChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the tapped row itself, fetched by position from the list at click time.
     */
    public interface OnDealChangeListener {
        void onClick(AuditorChangeBean.RowsEntity entity);
    }

    public void setOnDetailListener(OnDetailListener onDetailListener) {
        this.onDetailListener = onDetailListener;
    }

    /**
     * Gets the card view and its adapter position instead of the row, so the receiver must look
     * the row up itself.
     */
    public interface OnDetailListener {
        void onDetailClick(View view, int position);
    }
}
