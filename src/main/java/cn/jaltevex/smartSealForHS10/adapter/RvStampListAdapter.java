/*
 * Binds seal-use application records to rows showing the applicant, the usage limit, the reason
 * and a stamp button. A row's stamp button is active only when the record's equipment flag is "1"
 * and the later creator-type check does not turn it off; the stop button is wired on every bind.
 * Both buttons report through OnButtonClickListener with an action code (0 stamp, 1 stop). A tap
 * elsewhere on the row goes to OnItemClickListener, each with the bound position.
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
import cn.jaltevex.smartSealForHS10.bean.StampListBean;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.utils.NoDoubleClickListener;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.view.CircleImageView;

import java.util.List;
import java.util.Locale;

public class RvStampListAdapter extends RecyclerView.Adapter<RvStampListAdapter.StampListViewHolder> {

    private Context context;
    private List<StampListBean.RowsEntity> list;
    private OnItemClickListener onItemClickListener;
    private OnButtonClickListener onButtonClickListener;

    public RvStampListAdapter(Context context, List<StampListBean.RowsEntity> list){
        this.context=context;
        this.list=list;
    }

    @Override
    public StampListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StampListViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_stamp_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final StampListViewHolder holder, final int position) {
        ImageUtil.loadAvatarImage(list.get(position).getApplicantUserAvatar(),holder.civHead,R.drawable.iv_avatar_default);
        holder.tvName.setText(list.get(position).getApplicantUserName());
        // Count-limited applications show remaining over granted times, e.g. remain 3 and apply 5
        // give "可用次数:3/5次". Any other type shows the start and end values cut at their first
        // space, so a value "a b" contributes only "a".
        holder.tvReasonTitle.setText(TextUtils.equals(list.get(position).getApplyType(),"COUNT_LIMIT")
                ?String.format(Locale.CHINA,"可用次数:%s/%s次",list.get(position).getRemainTimes(),list.get(position).getApplyTimes())
                :String.format(Locale.CHINA,"%s至%s",list.get(position).getApplyStartTimeReal().split(" ")[0],list.get(position).getApplyEndTimeReal().split(" ")[0]));
        holder.tvReason.setText(list.get(position).getApplyReasonType().getName());
        holder.tvTime.setText(String.format(Locale.CHINA,"申请时间:%s",list.get(position).getApplyDate()));
        // The application time text is filled in, but the view is then hidden, so it never shows.
        holder.tvTime.setVisibility(View.GONE);
        // The marker appears only for a non-null flow code beginning with "!"; null or any other
        // code hides it, which also clears visibility left by a recycled row.
        if(list.get(position).getFlowCode()!=null){
            if(list.get(position).getFlowCode().startsWith("!")){
                holder.tvClament.setVisibility(View.VISIBLE);
            }else {
                holder.tvClament.setVisibility(View.GONE);
            }
        }else {
            holder.tvClament.setVisibility(View.GONE);
        }
        if(TextUtils.equals(list.get(position).getEmbedEquipOutFlag(),"1")){
            // NoDoubleClickListener takes the tap here, and its onNoDoubleClick reports action 0
            // for stamping. Setting it on every bind replaces any listener left on this recycled
            // holder by an earlier row.
            holder.tvStamp.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    onButtonClickListener.onButtonClick(v,position,0);
                }
            });
            holder.tvStamp.setText("用印");
            holder.tvStamp.setTextColor(ContextCompat.getColor(context,R.color.blue1));
            holder.tvStamp.setBackgroundResource(R.drawable.sl_bg_white_blue1_white_blue2_corner4);
        }else{
            // Clearing the listener matters because holders are recycled: otherwise an inactive
            // row could still fire the stamp action bound for an earlier row.
            holder.tvStamp.setOnClickListener(null);
            holder.tvStamp.setText("审批通过");
            holder.tvStamp.setTextColor(ContextCompat.getColor(context,R.color.text_default));
            holder.tvStamp.setBackground(null);
        }
        //如果用印申请的创建用户类型是"EQUIP_COMMON_USER"普通用印用户，而当前登陆用户类型不是普通用印用户，则隐藏用印按钮
        if(TextUtils.equals(list.get(position).getApplyCreatorTypeFlag(),"EQUIP_COMMON_USER") && !TextUtils.equals(SPUtil.getString("user_type"),"EQUIP_COMMON_USER")){
            // This check runs after the flag branch, so it overrides it. Even with the flag "1", a
            // record created by a common user is shown inactive to anyone whose stored user_type
            // from SPUtil is a different type.
            holder.tvStamp.setOnClickListener(null);
            holder.tvStamp.setText("审批通过");
            holder.tvStamp.setTextColor(ContextCompat.getColor(context,R.color.text_default));
            holder.tvStamp.setBackground(null);
        }
        holder.tvStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop button reports action 1 for the bound position. Unlike the item click,
                // this call has no null check, so the button listener is expected to be set before
                // rows can be tapped.
                onButtonClickListener.onButtonClick(v,position,1);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class StampListViewHolder extends RecyclerView.ViewHolder{
        CircleImageView civHead;
        TextView tvName,tvReasonTitle,tvReason,tvTime,tvStamp,tvStop,tvClament;
        StampListViewHolder(View itemView) {
            super(itemView);
            civHead=(CircleImageView)itemView.findViewById(R.id.civ_stamp_list_preview);
            tvName=(TextView)itemView.findViewById(R.id.tv_stamp_list_name);
            tvReasonTitle=(TextView)itemView.findViewById(R.id.tv_stamp_list_reason_title);
            tvReason=(TextView)itemView.findViewById(R.id.tv_stamp_list_reason);
            tvTime=(TextView)itemView.findViewById(R.id.tv_stamp_list_time);
            tvStamp=(TextView)itemView.findViewById(R.id.tv_stamp_list_stamp);
            tvStop=(TextView)itemView.findViewById(R.id.tv_stamp_list_stop);
            tvClament=(TextView)itemView.findViewById(R.id.tv_stamp_list_clament);
        }
    }

    /**
     * 点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 在activity里面调用此方法，在activity里面写点击事件
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * 按钮点击事件
     */
    public interface OnButtonClickListener {
        /**
         * action is 0 for the stamp button and 1 for the stop button.
         */
        void onButtonClick(View view, int position, int action);
    }
}
