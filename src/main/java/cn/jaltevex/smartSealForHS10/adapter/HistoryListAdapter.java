/*
 * Binds a list of seal-application history rows into a RecyclerView. Each inflated item shows the
 * applicant's avatar and name, the creation time, a usage summary and a status label. The row's
 * status string sets the label's text and colour and decides whether it acts as a button. Pending
 * rows pass taps to the OnButtonClickListener, editable rows open ApplySealActivity with the row's
 * sealApplyId, and all other rows are display-only. Taps on the whole row go to the optional
 * OnClickListener, and the caller's list is read again on every bind.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.ApplySealActivity;
import cn.jaltevex.smartSealForHS10.bean.HistoryListBean;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<HistoryListBean.RowsBean> list;
    /**
     * Row-tap callback; optional, because the row click handler checks it for null before calling
     * it.
     */
    private OnClickListener mOnClickListener;
    /**
     * Withdraw-button callback; it is invoked without a null check, so it must be set before any
     * row with status "" or "0" can be tapped.
     */
    private OnButtonClickListener onButtonClickListener;

    public HistoryListAdapter(Context context, List<HistoryListBean.RowsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_history_list_item, parent, false));
    }

    /**
     * Every view is rewritten on every bind because holders are recycled. The final position is
     * captured here and used later inside the click handlers.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HistoryViewHolder mHolder = (HistoryViewHolder) holder;
        ImageUtil.loadAvatarImage(list.get(position).getApplicantUserAvatar(), mHolder.avatar, R.drawable.iv_avatar_default);
        mHolder.user.setText(list.get(position).getApplicantUserName());
        // A new formatter is made on each bind, with minute precision. The Date constructor reads
        // getCreatedDate as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        mHolder.time.setText(sdf.format(new Date(list.get(position).getCreatedDate())));
        // COUNT_LIMIT applications show remaining over total uses; for example, 3 remaining of 5
        // gives "可用次数:3/5次". Any other type shows a date range. The start keeps only the part
        // before its first space, and the trailing split(" ")[0] is applied to the whole formatted
        // string. So a start "D1 T1" and an end "D2 T2" first give "D1至D2 T2", which is then cut
        // to "D1至D2".
        mHolder.tvReasonTitle.setText(TextUtils.equals(list.get(position).getApplyType(), "COUNT_LIMIT") ?
                String.format(Locale.CHINA, "可用次数:%d/%d次", list.get(position).getRemainTimes(), list.get(position).getApplyTimes()) :
                String.format(Locale.CHINA, "%s至%s", list.get(position).getApplyStartTimeReal().split(" ")[0],
                        list.get(position).getApplyEndTimeReal()).split(" ")[0]);
        mHolder.tvReason.setText(list.get(position).getApplyReasonType());
        // Status "" and "0" turn the label into a withdraw button, and "3", "9", "10" and "-1"
        // make it an edit button. The other listed codes only colour and label it. A switch on a
        // null String throws NullPointerException, so getStatus must not be null.
        switch (list.get(position).getStatus()) {
            case "":
            case "0":
                mHolder.state.setTextColor(ContextCompat.getColor(context, R.color.blue1));
                mHolder.state.setText("撤回");
                mHolder.state.setBackgroundResource(R.drawable.sl_bg_white_blue1_white_blue2_corner4);
                // setOnClickListener also makes the view clickable again, which undoes a
                // setClickable(false) left by an earlier bind of this recycled holder.
                mHolder.state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClickListener.onButtonClick(v, position);
                    }
                });
                break;
            case "1":
                mHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_1));
                mHolder.state.setText("用印中");
                mHolder.state.setBackground(null);
                // Only clickability is cleared. A listener from an earlier bind stays attached,
                // but a non-clickable view does not fire it on taps.
                mHolder.state.setClickable(false);
                break;
            case "2":
                mHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_2));
                mHolder.state.setText("审批失败");
                mHolder.state.setBackground(null);
                mHolder.state.setClickable(false);
                break;
            case "4":
                mHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_4));
                mHolder.state.setText("审批后\n过期");
                mHolder.state.setBackground(null);
                mHolder.state.setClickable(false);
                break;
            case "5":
                mHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_5));
                mHolder.state.setText("用章完成");
                mHolder.state.setBackground(null);
                mHolder.state.setClickable(false);
                break;
            case "6":
                mHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_6));
                mHolder.state.setText("复审成功");
                mHolder.state.setBackground(null);
                mHolder.state.setClickable(false);
                break;
            case "7":
                mHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_7));
                mHolder.state.setText("复审失败");
                mHolder.state.setBackground(null);
                mHolder.state.setClickable(false);
                break;
            case "8":
                mHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_8));
                mHolder.state.setText("补拍完成");
                mHolder.state.setBackground(null);
                mHolder.state.setClickable(false);
                break;
            case "3":
            case "9":
            case "10":
            case "-1":
                mHolder.state.setTextColor(ContextCompat.getColor(context, R.color.blue1));
                mHolder.state.setText("编辑");
                mHolder.state.setBackgroundResource(R.drawable.sl_bg_white_blue1_white_blue2_corner4);
                mHolder.state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the application form for editing and passes this row's sealApplyId
                        // as the "sealApplyId" extra.
                        context.startActivity(new Intent(context, ApplySealActivity.class)
                                .putExtra("sealApplyId", list.get(position).getSealApplyId()));
                    }
                });
                break;
            // Unknown statuses clear the state view so nothing carries over from a recycled holder.
            default:
                mHolder.state.setText("");
                mHolder.state.setBackground(null);
                mHolder.state.setOnClickListener(null);
                mHolder.state.setClickable(false);
                break;
        }
        // A fresh row listener is set on each bind so that the captured position matches the row
        // now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null)
                    mOnClickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the six child views, which are looked up once per inflated item, so that binding does
     * not repeat findViewById.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatar;
        private TextView user;
        private TextView tvReasonTitle;
        private TextView tvReason;
        private TextView time;
        private TextView state;

        HistoryViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.civ_history_list_preview);
            user = itemView.findViewById(R.id.tv_history_list_name);
            tvReasonTitle = itemView.findViewById(R.id.tv_history_list_reason_title);
            tvReason = itemView.findViewById(R.id.tv_history_list_reason);
            time = itemView.findViewById(R.id.tv_history_list_time);
            state = itemView.findViewById(R.id.tv_history_list_state);
        }
    }

    public interface OnClickListener {
        void onClick(View v, int position);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Receives withdraw-button taps along with the adapter position captured at bind time.
     */
    public interface OnButtonClickListener {
        void onButtonClick(View v, int position);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

}
