/*
 * Shows the scanned Bluetooth devices as rows, each with a fixed label, its address and a connect
 * status. The status comes from connPosition and successPosition, which are read off the hosting
 * activity at every bind. The activity therefore changes those fields and then refreshes the
 * adapter to move the progress indicator or the connected label. Taps go, with the row position,
 * to the listener set through setOnItemClickListener.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.BluetoothListActivity;
import cn.jaltevex.smartSealForHS10.activity.RegisterActivity;

import java.util.List;

public class RvBlueListAdapter extends RecyclerView.Adapter<RvBlueListAdapter.MyViewHolder>{
    /**
     * Used both to inflate rows and to find the hosting activity whose connection fields drive
     * each row's status.
     */
    private Context context;
    private List<BluetoothDevice> devices;
    private OnItemClickListener onItemClickListener;

    public RvBlueListAdapter(Context context, List<BluetoothDevice> devices){
        this.context=context;
        this.devices=devices;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(context).inflate(R.layout.item_bluetooth_list,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Both stay -1 when the context is neither BluetoothListActivity nor RegisterActivity, so
        // no row matches and every row shows the tap-to-connect text.
        int connPosition=-1;
        int successPosition=-1;
        if(context instanceof BluetoothListActivity){
            connPosition=((BluetoothListActivity) context).connPosition;
            successPosition=((BluetoothListActivity) context).successPosition;
        }
        else if(context instanceof RegisterActivity){
            connPosition=((RegisterActivity) context).connPosition;
            successPosition=((RegisterActivity) context).successPosition;
        }
        // The in-progress check comes first, so a row equal to both positions shows the progress
        // layout. For example, connPosition 2 and successPosition 0 give progress on row 2, the
        // connected text on row 0 and the tap-to-connect text on every other row.
        if(position==connPosition){
            holder.layoutConning.setVisibility(View.VISIBLE);
            holder.tvToConn.setVisibility(View.GONE);
        }else{
            holder.layoutConning.setVisibility(View.GONE);
            holder.tvToConn.setVisibility(View.VISIBLE);
            if(position==successPosition){
                holder.tvToConn.setText("已连接");
            }else{
                holder.tvToConn.setText("点击连接");
            }
        }
        // The device's own name is never displayed: any non-empty name gets the fixed smart-seal
        // label, while a null or empty name gets the unnamed-device label.
        if(devices.get(position).getName()!=null && devices.get(position).getName().length()>0){
            holder.tvBlueName.setText("智能印章");
        }else{
            holder.tvBlueName.setText("未命名设备");
        }
        holder.tvAddress.setText(devices.get(position).getAddress());
        //给布局设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound; nothing happens until a
                // listener is set.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView,
                            position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tvBlueName,tvAddress,tvToConn;
        LinearLayout layoutConning;

        MyViewHolder(View itemView) {
            super(itemView);
            tvBlueName=(TextView)itemView.findViewById(R.id.tv_device_name);
            tvToConn=(TextView)itemView.findViewById(R.id.item_btlist_toconn);
            layoutConning=(LinearLayout)itemView.findViewById(R.id.item_btlist_conning);
            tvAddress=(TextView)itemView.findViewById(R.id.tv_device_address);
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
}
