/*
 * Shows one row per auditor device: the serial number, the organisation, the seal name and a
 * registration status derived from each bean's delete flag. The list passed to the constructor is
 * kept and read directly on every bind and count, so the caller owns it and changes to it appear
 * once the adapter is notified.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.AuditorEquipInfoBean;

import java.util.List;

/**
 * 描述：审地设备适配器
 */
public class AuditorDeviceAdapter extends RecyclerView.Adapter<AuditorDeviceAdapter.AuditorDeviceViewHolder> {
    private Context context;
    private List<AuditorEquipInfoBean> auditorEquipInfoBeanList;

    public AuditorDeviceAdapter(Context context, List<AuditorEquipInfoBean> auditorEquipInfoBeanList) {
        this.context = context;
        this.auditorEquipInfoBeanList = auditorEquipInfoBeanList;
    }

    @Override
    public AuditorDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuditorDeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_auditor_device, parent, false));
    }

    @Override
    public void onBindViewHolder(AuditorDeviceViewHolder holder, int position) {
        holder.sn.setText(auditorEquipInfoBeanList.get(position).getAscSn());
        holder.department.setText(auditorEquipInfoBeanList.get(position).getOrgName());
        holder.sealName.setText(auditorEquipInfoBeanList.get(position).getSealName());
        // A delete flag of exactly "0" reads as 正常 (normal). Every other value, including null,
        // shows 已解除注册 (unregistered), because the literal is compared against the flag and not the
        // reverse.
        if ("0".equals(auditorEquipInfoBeanList.get(position).getDeleteFlag())) {
            holder.registerStatus.setText("正常");
        } else {
            holder.registerStatus.setText("已解除注册");
        }
    }

    @Override
    public int getItemCount() {
        return auditorEquipInfoBeanList.size();
    }

    /**
     * Looks up the four row text views once per inflated row, so binding only sets text on them.
     */
    class AuditorDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView sn;
        TextView department;
        TextView sealName;
        TextView registerStatus;

        AuditorDeviceViewHolder(View itemView) {
            super(itemView);
            sn = (TextView) itemView.findViewById(R.id.tv_auditor_device_sn);
            department = (TextView) itemView.findViewById(R.id.tv_auditor_device_department);
            sealName = (TextView) itemView.findViewById(R.id.tv_auditor_device_seal_name);
            registerStatus = (TextView) itemView.findViewById(R.id.tv_auditor_device_register_status);
        }
    }
}
