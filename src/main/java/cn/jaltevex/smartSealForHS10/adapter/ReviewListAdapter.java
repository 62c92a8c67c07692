/*
 * Binds review-result rows into a RecyclerView. Each row shows the applicant's avatar and name,
 * the apply date string as given, a failure reason and an action label. The review result type and
 * validity flag decide whether that label is a reshoot button, reported to the
 * OnButtonClickListener, or plain coloured text. Row taps go to the OnItemClickListener. Both
 * listeners are optional and are checked for null before use.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.ReviewListBean;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.view.CircleImageView;

import java.util.List;

public class ReviewListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ReviewListBean.RowsBean> list;
    private OnItemClickListener mOnItemClickListener;
    private OnButtonClickListener mOnButtonClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    public ReviewListAdapter(Context context, List<ReviewListBean.RowsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_review_list_item, parent, false));
    }

    /**
     * Every view, including the label's text, colour, background and clickability, is rewritten on
     * each bind because holders are recycled.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ReviewViewHolder mHolder = (ReviewViewHolder) holder;
        ImageUtil.loadAvatarImage(list.get(position).getApplicantUserAvatar(), mHolder.avatar, R.drawable.iv_avatar_default);
        mHolder.user.setText(list.get(position).getApplicantUserName());
        // An empty or null reason shows a fixed placeholder text instead of a blank.
        if (TextUtils.isEmpty(list.get(position).getReviewFailReason()))
            mHolder.reason.setText("无复审失败理由");
        else mHolder.reason.setText(list.get(position).getReviewFailReason());
        mHolder.time.setText(list.get(position).getApplyDate());
        // ILLEGAL rows show a red, non-clickable label. RESHOOT rows split on getIsValid(), where
        // only "0" offers the reshoot button. Any other type, including null, shows an
        // unknown-status label.
        if (TextUtils.equals(list.get(position).getReviewResultType(), "ILLEGAL")) {
            mHolder.tvReplenish.setText("非法用印");
            // Clearing clickability stops a reshoot listener from an earlier bind of this holder
            // from firing, since a non-clickable view ignores taps.
            mHolder.tvReplenish.setClickable(false);
            mHolder.tvReplenish.setTextColor(ContextCompat.getColor(context, R.color.red));
            mHolder.tvReplenish.setBackground(null);
        } else if (TextUtils.equals(list.get(position).getReviewResultType(), "RESHOOT")) {
            if (TextUtils.equals(list.get(position).getIsValid(), "0")) {
                mHolder.tvReplenish.setText("补拍");
                // Set explicitly because another branch may have turned clickability off on this
                // recycled view.
                mHolder.tvReplenish.setClickable(true);
                mHolder.tvReplenish.setTextColor(ContextCompat.getColor(context, R.color.blue1));
                mHolder.tvReplenish.setBackgroundResource(R.drawable.sl_bg_white_blue1_white_blue2_corner4);
                mHolder.tvReplenish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnButtonClickListener != null)
                            mOnButtonClickListener.onClick(v, position);
                    }
                });
            } else {
                mHolder.tvReplenish.setText("复审失败");
                mHolder.tvReplenish.setClickable(false);
                mHolder.tvReplenish.setTextColor(ContextCompat.getColor(context, R.color.black));
                mHolder.tvReplenish.setBackground(null);
            }
        } else {
            mHolder.tvReplenish.setText("未知状态");
            mHolder.tvReplenish.setClickable(false);
            mHolder.tvReplenish.setTextColor(ContextCompat.getColor(context, R.color.black));
            mHolder.tvReplenish.setBackground(null);
        }
        // Reset on each bind so that the captured position matches the row now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the five child views, which are looked up once per inflated item.
     */
    private class ReviewViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatar;
        private TextView user;
        private TextView time;
        private TextView reason;
        private TextView tvReplenish;

        ReviewViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.civ_review_list_preview);
            user = itemView.findViewById(R.id.tv_review_list_name);
            time = itemView.findViewById(R.id.tv_review_list_time);
            reason = itemView.findViewById(R.id.tv_review_list_reason);
            tvReplenish = itemView.findViewById(R.id.tv_review_list_republish);
        }
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    /**
     * Receives reshoot taps along with the adapter position captured at bind time.
     */
    public interface OnButtonClickListener {
        void onClick(View v, int position);
    }

}
