/*
 * Binds a caller-owned list of ChangeSeal records to rows of the shared rv_stamp_list_item layout,
 * showing applicant avatar, name, creation time and change reason. A status label in tvStamp is
 * chosen from isValid and status. Only status "1" makes the label tappable, handing the record to
 * OnStealChangeListener; every other state shows coloured, non-tappable text. Taps on the row
 * report the view and position to OnDetailListener. Both listeners come from setters and must be
 * in place before the matching tap.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.SealChangeDetailActivity;
import cn.jaltevex.smartSealForHS10.bean.ChangeSeal;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.view.CircleImageView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ChangeSealListAdapter extends RecyclerView.Adapter<ChangeSealListAdapter.SealChangeViewHolder> {

    private Context mContext;
    private List<ChangeSeal> mList;
    /**
     * Receives the record when the change label of a status "1" row is tapped.
     */
    private OnStealChangeListener listener;
    /**
     * Receives row taps as view plus bind-time position.
     */
    private OnDetailListener onDetailListener;
    /**
     * One formatter is reused by every bind of this adapter; the pattern gives minute precision.
     */
    private SimpleDateFormat simpleData = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public ChangeSealListAdapter(Context context, List<ChangeSeal> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Must be called before any status "1" row is tapped, since the label's handler calls the
     * listener without a null check.
     */
    public void setOnStealChangeListener(OnStealChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public SealChangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SealChangeViewHolder(LayoutInflater.from(mContext).inflate
                (R.layout.rv_stamp_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SealChangeViewHolder holder, final int position) {
        ChangeSeal cangeSeal = mList.get(position);
        ImageUtil.loadAvatarImage(
                cangeSeal.getApplicantUserAvatar(),
                holder.civHead,
                R.drawable.iv_avatar_default);

        holder.tvName.setText(cangeSeal.getApplicantUserName());
        // createdDate is a string of epoch milliseconds; Long.valueOf throws NumberFormatException
        // on null or non-numeric text, and the boxed Long is formatted as a time.
        holder.tvTime.setText(simpleData.format(Long.valueOf(cangeSeal.getCreatedDate())));
        holder.tvTitle.setText("换章原因");
        holder.tvReason.setText(cangeSeal.getReason());

        // Only isValid equal to "0" leads to the status switch; anything else, null included,
        // shows the invalid label.
        if ("0".equals(cangeSeal.getIsValid())) {
            // A null status throws NullPointerException here, because the switch is on a String.
            switch (cangeSeal.getStatus()) {
                case "1": // 授权成功可以换章
                    // The handler looks up mList at tap time with the position captured at bind.
                    holder.tvStamp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(mList.get(position));
                        }
                    });
                    holder.tvStamp.setText("换章");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.blue1));
                    holder.tvStamp.setBackgroundResource(R.drawable.sl_bg_white_blue1_white_blue2_corner4);
                    break;
                case "0": // 审核中
                    holder.tvStamp.setText("审核中");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_auditing));
                    // Non-tappable states clear clickable rather than removing a listener left by
                    // an earlier bind; setOnClickListener in the status "1" branch makes the label
                    // clickable again.
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "2": // 审核失败
                    holder.tvStamp.setText("审核失败");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_audit_fail));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "3": // 换章结束
                    holder.tvStamp.setText("换章结束");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_success));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "4": // 放弃执行
                    holder.tvStamp.setText("放弃执行");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_drop));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "-1": // 审核过期
                    holder.tvStamp.setText("审核过期");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_audit_fail));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "-2": // 授权过期
                    holder.tvStamp.setText("授权过期");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_audit_fail));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                // Any status outside the listed cases, for example "5" or an empty string, is
                // shown as invalid.
                default:
                    holder.tvStamp.setText("失效");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_invalid));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
            }
            if ("1".equals(cangeSeal.getStatus())) {
                holder.tvStamp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(mList.get(position));
                    }
                });
                holder.tvStamp.setText("换章");
                holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.blue1));
                holder.tvStamp.setBackgroundResource(R.drawable.sl_bg_white_blue1_white_blue2_corner4);
            }
        } else {
            // Used for every record whose isValid is not "0", whatever its status.
            holder.tvStamp.setText("换章失效");
            holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_invalid));
            holder.tvStamp.setClickable(false);
            holder.tvStamp.setBackground(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SealChangeDetailActivity.class);
                intent.putExtra("changeSeal", new Gson().toJson(mList.get(position)));
                mContext.startActivity(intent);
            }
        });

        // Reports the tapped row view and bind-time position to onDetailListener, which must be
        // set via setOnDetailListener before the first tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailListener.onDetailClick(v, position);
            }
        });

        // The shared layout's stop control is not used by this list, so it is hidden on every
        // bind.
        holder.tvStop.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's views once per inflated layout, with the same ids as the boss-mode list
     * rows.
     */
    class SealChangeViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civHead;
        TextView tvName;
        TextView tvReason;
        TextView tvTime;
        TextView tvStamp;
        TextView tvStop;
        TextView tvTitle;

        SealChangeViewHolder(View itemView) {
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
     * 跳转到详情
     */
    public interface OnDetailListener {
        void onDetailClick(View view, int position);
    }

    public void setOnDetailListener(OnDetailListener onDetailListener) {
        this.onDetailListener = onDetailListener;
    }

    /**
     * Implemented by the caller to start a seal change for the given record.
     */
    public interface OnStealChangeListener {
        void onClick(ChangeSeal seal);
    }

}
