/*
 * Binds a caller-owned list of BossModeInfo records to rows of rv_stamp_list_item, showing avatar,
 * creation time, applicant and reason. A status label in tvStamp is picked from isValid, then
 * status, then timeStatus. In the close and open states the label is tappable and hands the record
 * to the end or begin listener set by the caller. Other states show coloured, non-tappable text. A
 * tap elsewhere on the row serializes the record with Gson and starts BossModeDetailActivity with
 * it under "bossModeInfo".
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
import cn.jaltevex.smartSealForHS10.activity.BossModeDetailActivity;
import cn.jaltevex.smartSealForHS10.bean.BossModeInfo;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.view.CircleImageView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 老板模式
 */
public class BossModeListAdapter extends RecyclerView.Adapter<BossModeListAdapter.UnLockViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, not copied, so the caller changes this list and then notifies the
     * adapter.
     */
    private List<BossModeInfo> mList;
    /**
     * Receives the record when the open label is tapped; it must be set before such a row is
     * tapped, since the handler calls it without a null check.
     */
    private OnBossModeBeginListener beginListener;
    /**
     * Receives the record when the close label is tapped; like beginListener, it must be set
     * before a tap reaches it.
     */
    private OnBossModeEndListener endListener;

    public BossModeListAdapter(Context context, List<BossModeInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public UnLockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UnLockViewHolder(LayoutInflater.from(mContext).inflate
                (R.layout.rv_stamp_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(UnLockViewHolder holder, final int position) {
        BossModeInfo info = mList.get(position);
        ImageUtil.loadAvatarImage(info.getAvatar(), holder.civHead, R.drawable.iv_avatar_default);
        // Built anew on each bind; the pattern keeps minute precision and drops seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        holder.tvTime.setText(format.format(info.getCreatedDate()));
        holder.tvName.setText(info.getAppllicant());
        // Fixed caption, because this layout is shared with other lists that label the reason
        // differently.
        holder.tvTitle.setText("申请原因");
        holder.tvReason.setText(info.getApplyReason());

        // Only a record whose isValid is exactly "0" gets a status-based label; any other value,
        // including null, falls to the else branch.
        if ("0".equals(info.getIsValid())) {
            // Switching on a String throws NullPointerException when status is null, so valid
            // records must carry a status.
            switch (info.getStatus()) {
                case "0":
                    holder.tvStamp.setText("关闭");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.blue2));
                    holder.tvStamp.setBackgroundResource(R.drawable.sl_bg_white_blue1_white_blue2_corner4);
                    // The handler reads mList at tap time using the position captured at bind, so
                    // it sees whatever record is at that index then.
                    holder.tvStamp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            endListener.onClick(mList.get(position));
                        }
                    });
                    break;
                case "1":
                    // For status "1" the label depends on timeStatus; a value other than "0" or
                    // "1" matches no case and tvStamp is left as the recycled holder last set it.
                    switch (info.getTimeStatus()) {
                        case "0":
                            holder.tvStamp.setText("等待开启");
                            holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_audit_success));
                            // Non-tappable states disable the label instead of removing its
                            // listener; the tappable states re-enable it because
                            // setOnClickListener makes a view clickable again.
                            holder.tvStamp.setClickable(false);
                            // Dropping the background leaves plain coloured text, unlike the
                            // button-style drawable of the tappable states.
                            holder.tvStamp.setBackground(null);
                            break;
                        case "1":
                            holder.tvStamp.setText("开启");
                            holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.blue2));
                            holder.tvStamp.setBackgroundResource(R.drawable.sl_bg_white_blue1_white_blue2_corner4);
                            holder.tvStamp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    beginListener.onClick(mList.get(position));
                                }
                            });
                            break;
                    }
                    break;
                case "2":
                    holder.tvStamp.setText("审核中");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_auditing));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "3":
                    holder.tvStamp.setText("审核失败");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_audit_fail));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                case "6":
                    holder.tvStamp.setText("已完成");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_success));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
                // Any status not listed above, for example "4" or "5", is shown as expired.
                default:
                    holder.tvStamp.setText("过期");
                    holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_invalid));
                    holder.tvStamp.setClickable(false);
                    holder.tvStamp.setBackground(null);
                    break;
            }
        } else {
            // Shown for every record whose isValid is not "0", whatever its status.
            holder.tvStamp.setText("换章失效");
            holder.tvStamp.setTextColor(ContextCompat.getColor(mContext, R.color.change_seal_status_audit_success));
            holder.tvStamp.setClickable(false);
            holder.tvStamp.setBackground(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BossModeDetailActivity.class);
                // The record is passed as a JSON string, which the detail screen must parse back
                // into a BossModeInfo.
                intent.putExtra("bossModeInfo", new Gson().toJson(mList.get(position)));
                mContext.startActivity(intent);
            }
        });
        // The shared layout has a stop control that this list never uses, so it is hidden on every
        // bind.
        holder.tvStop.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's views once per inflated layout; the ids are those of rv_stamp_list_item.
     */
    class UnLockViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civHead;
        TextView tvName;
        TextView tvReason;
        TextView tvTime;
        TextView tvStamp;
        TextView tvStop;
        TextView tvTitle;

        UnLockViewHolder(View itemView) {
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
     * @Description: 点击开启
     */
    public void setOnBossModeBeginListener(OnBossModeBeginListener listener) {
        this.beginListener = listener;
    }

    /**
     * @Description: 点击关闭
     */
    public void setOnBossModeEndListener(OnBossModeEndListener listener) {
        this.endListener = listener;
    }

    public interface OnBossModeBeginListener {
        void onClick(BossModeInfo bean);
    }

    public interface OnBossModeEndListener {
        void onClick(BossModeInfo bean);
    }
}
