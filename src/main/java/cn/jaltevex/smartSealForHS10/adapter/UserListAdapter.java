/*
 * Lists managed users with avatar, name, phone, a role label and department, and reports row taps
 * by position alone. It extends the raw RecyclerView.Adapter, so onBindViewHolder casts each
 * holder back to its own MyViewHolder.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.ManagedUser;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.view.RoundImgView;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<ManagedUser> mList;

    private onItemClickListener listener;

    public UserListAdapter(Context mContext, List<ManagedUser> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder is this adapter's only source of holders and
        // always builds MyViewHolder.
        final MyViewHolder holder1 = (MyViewHolder) holder;
        ImageUtil.loadAvatarImage(mList.get(position).getAvatar(),holder1.avatar,R.drawable.iv_avatar_default);
        holder1.realName.setText(mList.get(position).getRealName());
        holder1.phone.setText(mList.get(position).getPhone());
        // Calling equals on the constant keeps a null user type from throwing. Null or any unknown
        // type falls through to the reviewer label, so only EQUIP_ADMIN, EQUIP_OPERATOR and
        // EQUIP_COMMON_USER get the admin, operator and common-user labels.
        if ("EQUIP_ADMIN".equals(mList.get(position).getUserType())) {
            holder1.userType.setText("设备管理员");
        } else if ("EQUIP_OPERATOR".equals(mList.get(position).getUserType())) {
            holder1.userType.setText("设备操作员");
        } else if ("EQUIP_COMMON_USER".equals(mList.get(position).getUserType())) {
            holder1.userType.setText("普通用章人");
        } else {
            holder1.userType.setText("审核员");
        }
        holder1.department.setText(mList.get(position).getDepartment());
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the bound position, not the view. The listener is called without a
                // null check, so setOnItemClickListener is expected to be called before any row is
                // tapped.
                listener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback set through setOnItemClickListener. The position is the adapter position captured
     * when the row was bound, so it indexes the list given to the constructor.
     */
    public interface onItemClickListener {
        void onClick(int position);
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {

        public RoundImgView avatar;
        public TextView realName;
        public TextView phone;
        public TextView userType;
        public TextView department;

        MyViewHolder(View view) {
            super(view);
            avatar = ((RoundImgView) view.findViewById(R.id.item_user_manage_avatar));
            realName = ((TextView) view.findViewById(R.id.item_user_manage_name));
            phone = ((TextView) view.findViewById(R.id.item_user_manage_phone));
            userType = ((TextView) view.findViewById(R.id.item_user_manage_type));
            department = ((TextView) view.findViewById(R.id.item_user_manage_department));
        }
    }
}
