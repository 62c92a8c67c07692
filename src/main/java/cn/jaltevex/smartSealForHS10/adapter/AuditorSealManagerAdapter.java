/*
 * Binds seal applications for the auditor screens. Each row shows the applicant's avatar, name and
 * seal name, a status coloured by its numeric code, and either a use count or a start and end date
 * depending on the apply type. The row itself opens the detail screen, and two buttons open the
 * first-instance and review screens, all keyed by the application id. Which button shows depends
 * on the record's button flag, and then on review and check permission strings read from SPUtil.
 * The visibility steps run in a fixed order because later ones override earlier ones.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.AuditorFirstInstanceActivity;
import cn.jaltevex.smartSealForHS10.activity.AuditorReviewActivity;
import cn.jaltevex.smartSealForHS10.activity.AuditorSealDetailActivity;
import cn.jaltevex.smartSealForHS10.bean.AuditorSealBean;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.view.RoundImgView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 描述：审地管理适配器
 */
public class AuditorSealManagerAdapter extends RecyclerView.Adapter<AuditorSealManagerAdapter.AuditorHolder> {
    private Context context;
    private List<AuditorSealBean> auditorSealListBean;
    /**
     * Formats epoch milliseconds to minutes; the dates below keep only the part before the space.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public AuditorSealManagerAdapter(Context context, List<AuditorSealBean> auditorSealListBean) {
        this.context = context;
        this.auditorSealListBean = auditorSealListBean;
    }

    @Override
    public AuditorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuditorHolder(LayoutInflater.from(context).inflate(R.layout.item_auditor_seal, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(AuditorHolder holder, final int position) {
        // The detail screen also receives the button flag under the key AuditorOperate, so it can
        // tell which action applies.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, AuditorSealDetailActivity.class)
                        .putExtra("sealApplyId", auditorSealListBean.get(position).getSealApplyId())
                        .putExtra("AuditorOperate", auditorSealListBean.get(position).getIsButtonShow()));
            }
        });
        holder.operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, AuditorFirstInstanceActivity.class)
                        .putExtra("sealApplyId", auditorSealListBean.get(position).getSealApplyId()));
            }
        });

        holder.operatorR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, AuditorReviewActivity.class)
                        .putExtra("sealApplyId", auditorSealListBean.get(position).getSealApplyId()));
            }
        });

        // The status must be a numeric string, since parseInt throws on anything else. Codes 0 to
        // 10 each pick a matching colour; other numbers keep the row's previous colour.
        switch (Integer.parseInt(auditorSealListBean.get(position).getStatus())) {
            case 0:
                holder.applyStatus.setTextColor(ContextCompat.getColor(context, R.color.history_state_0));
                break;
            case 1:
                holder.applyStatus.setTextColor(ContextCompat.getColor(context, R.color.history_state_1));
                break;
            case 2:
                holder.applyStatus.setTextColor(ContextCompat.getColor(context, R.color.history_state_2));
                break;
            case 3:
                holder.applyStatus.setTextColor(ContextCompat.getColor(context, R.color.history_state_3));
                break;
            case 4:
                holder.applyStatus.setTextColor(ContextCompat.getColor(context, R.color.history_state_4));
                break;
            case 5:
                holder.applyStatus.setTextColor(ContextCompat.getColor(context, R.color.history_state_5));
                break;
            case 6:
                holder.applyStatus.setTextColor(ContextCompat.getColor(context, R.color.history_state_6));
                break;
            case 7:
                holder.applyStatus.setTextColor(ContextCompat.getColor(context, R.color.history_state_7));
                break;
            case 8:
                holder.applyStatus.setTextColor(ContextCompat.getColor(context, R.color.history_state_8));
                break;
            case 9:
                holder.applyStatus.setTextColor(ContextCompat.getColor(context, R.color.history_state_9));
                break;
            case 10:
                holder.applyStatus.setTextColor(ContextCompat.getColor(context, R.color.history_state_10));
                break;
        }
        holder.applyStatus.setText(auditorSealListBean.get(position).getStatusInfo());
        ImageUtil.loadAvatarImage(auditorSealListBean.get(position).getApplicantUserAvatar(), holder.avatar, R.drawable.iv_avatar_default);
        // Count-limited applications show the count block. All other apply types show the date
        // range block.
        if ("COUNT_LIMIT".equals(auditorSealListBean.get(position).getApplyType())) {
            holder.limitTimes.setVisibility(View.VISIBLE);
            holder.limitTime.setVisibility(View.GONE);
            // The else branch below blanks sealTimes, so a reused row would otherwise keep an
            // empty label. The text captured in the holder's constructor is put back here.
            holder.sealTimes.setText(holder.sealTimesLabel);
            if ("0".equals(auditorSealListBean.get(position).getIsButtonShow())) {
                holder.applyTimes.setVisibility(View.VISIBLE);
                holder.sealTimes.setVisibility(View.GONE);
                // With button flag "0" only the applied count shows. For example, 5 becomes "5次".
                holder.times.setText(auditorSealListBean.get(position).getApplyTimes() + "次");
            } else {
                holder.applyTimes.setVisibility(View.GONE);
                holder.sealTimes.setVisibility(View.VISIBLE);
                // Otherwise remaining and applied counts are shown; for example, remaining 3 of 5
                // becomes "3/5次".
                holder.times.setText(auditorSealListBean.get(position).getRemainTimes() + "/" + auditorSealListBean.get(position).getApplyTimes() + "次");
            }
        } else {
            holder.limitTimes.setVisibility(View.GONE);
            holder.limitTime.setVisibility(View.VISIBLE);
            holder.applyTimes.setVisibility(View.GONE);
            holder.sealTimes.setVisibility(View.VISIBLE);
            holder.times.setText("");
            holder.sealTimes.setText("");
            // Start and end times are millisecond strings. They are parsed, formatted as
            // "yyyy-MM-dd HH:mm" and split on the space, so only the date part is shown. A null or
            // non-numeric value throws NumberFormatException.
            holder.startTime.setText("开始时间:" + dateFormat.format(Long.parseLong(
                    auditorSealListBean.get(position).getApplyStartTime())).split(" ")[0]);
            holder.endTime.setText("结束时间:" + dateFormat.format(Long.parseLong(
                    auditorSealListBean.get(position).getApplyEndTime())).split(" ")[0]);
        }
        holder.name.setText(auditorSealListBean.get(position).getApplicantUserName());
        holder.sealName.setText(auditorSealListBean.get(position).getSealName());
        // Flag "0" shows the first-instance button with the applied count, "1" shows the review
        // button with the seal count, and anything else shows only the status text. This overrides
        // the count visibility set above.
        if ("0".equals(auditorSealListBean.get(position).getIsButtonShow())) {
            holder.applyStatus.setVisibility(View.GONE);
            holder.operator.setVisibility(View.VISIBLE);
            holder.applyTimes.setVisibility(View.VISIBLE);
            holder.sealTimes.setVisibility(View.GONE);
            holder.operatorR.setVisibility(View.GONE);
        } else if ("1".equals(auditorSealListBean.get(position).getIsButtonShow())) {
            holder.applyStatus.setVisibility(View.GONE);
            holder.operator.setVisibility(View.GONE);
            holder.applyTimes.setVisibility(View.GONE);
            holder.sealTimes.setVisibility(View.VISIBLE);
            holder.operatorR.setVisibility(View.VISIBLE);
            // This runs after setOnClickListener, which makes the view clickable, so
            // setClickable(false) here is what actually disables the review button. Its background
            // is also removed when the review permission is "0" and the check permission is "1".
            if ("0".equals(SPUtil.getString("has_review_auth")) && "1".equals(SPUtil.getString("has_check_auth"))) {
                holder.operatorR.setBackground(null);
                holder.operatorR.setClickable(false);
            }
        } else {
            holder.applyStatus.setVisibility(View.VISIBLE);
            holder.operator.setVisibility(View.GONE);
            holder.operatorR.setVisibility(View.GONE);
        }
        // Without review permission "1", a record whose current taster is set but is not the
        // current user has both buttons hidden. This check comes last, so it wins over the
        // flag-based visibility above.
        if (!"1".equals(SPUtil.getString("has_review_auth"))) {
            if (!TextUtils.isEmpty(auditorSealListBean.get(position).getCurTaster())) {
                if (!auditorSealListBean.get(position).isCurUserIsCurTaster()) {
                    holder.operator.setVisibility(View.GONE);
                    holder.operatorR.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return auditorSealListBean.size();
    }

    class AuditorHolder extends RecyclerView.ViewHolder {
        RoundImgView avatar;
        RoundImgView label;
        TextView name, sealName, applyStatus, operator, operatorR, times, startTime, endTime;
        LinearLayout limitTime, limitTimes;
        TextView applyTimes, sealTimes;
        /**
         * The label text sealTimes had when it was inflated, captured before any bind can
         * overwrite it.
         */
        CharSequence sealTimesLabel;

        AuditorHolder(View itemView) {
            super(itemView);
            avatar = (RoundImgView) itemView.findViewById(R.id.riv_auditor_avatar);
            label = (RoundImgView) itemView.findViewById(R.id.riv_auditor_label);
            name = (TextView) itemView.findViewById(R.id.tv_auditor_apply_name);
            sealName = (TextView) itemView.findViewById(R.id.tv_auditor_seal_name);
            applyStatus = (TextView) itemView.findViewById(R.id.tv_auditor_apply_status);
            operator = (TextView) itemView.findViewById(R.id.tv_auditor_operator_first);
            operatorR = (TextView) itemView.findViewById(R.id.tv_auditor_operator_review);
            times = (TextView) itemView.findViewById(R.id.tv_auditor_apply_seal_times);
            startTime = (TextView) itemView.findViewById(R.id.tv_auditor_apply_seal_start_time);
            endTime = (TextView) itemView.findViewById(R.id.tv_auditor_apply_seal_end_time);
            limitTime = (LinearLayout) itemView.findViewById(R.id.ll_auditor_limit_time);
            limitTimes = (LinearLayout) itemView.findViewById(R.id.ll_auditor_limit_times);
            applyTimes = (TextView) itemView.findViewById(R.id.tv_auditor_apply_times_first);
            sealTimes = (TextView) itemView.findViewById(R.id.tv_auditor_seal_times_first);
            sealTimesLabel = sealTimes.getText();
        }
    }
}
