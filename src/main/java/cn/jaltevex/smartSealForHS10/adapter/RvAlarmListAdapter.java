/*
 * Lists alarm records in a RecyclerView, one row per entry, showing the seal name, operator name
 * and alarm start time as plain strings. Row taps are reported through the listener type declared
 * by RvStampListAdapter, with the row's view and position. Without a listener, taps are ignored.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.AlarmListBean;

import java.util.List;

public class RvAlarmListAdapter extends RecyclerView.Adapter<RvAlarmListAdapter.AlarmListViewHolder> {

    private Context context;
    private List<AlarmListBean.RowsEntity> list;
    /**
     * Reuses RvStampListAdapter's listener interface rather than declaring one here; it is null
     * until setOnItemClickListener is called.
     */
    private RvStampListAdapter.OnItemClickListener onItemClickListener;

    public RvAlarmListAdapter(Context context, List<AlarmListBean.RowsEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public AlarmListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlarmListViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_alarm_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AlarmListViewHolder holder, final int position) {
        holder.tvSealName.setText(list.get(position).getSealName());
        holder.tvOperaterName.setText(list.get(position).getOperatorName());
        holder.tvStartTime.setText(list.get(position).getAlarmTimeStartStr());
        // Registered on each bind so that the captured holder and position belong to the row now
        // shown. The null check means taps do nothing before a listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(holder.itemView, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 列表项点击监听事件
     */
    public void setOnItemClickListener(RvStampListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Holds the three text views found once per inflated row, so binding only sets their text.
     */
    class AlarmListViewHolder extends RecyclerView.ViewHolder {

        TextView tvSealName;
        TextView tvOperaterName;
        TextView tvStartTime;

        AlarmListViewHolder(View itemView) {
            super(itemView);
            tvSealName = itemView.findViewById(R.id.tv_alarm_list_seal_name);
            tvOperaterName = itemView.findViewById(R.id.tv_alarm_list_operater_name);
            tvStartTime = itemView.findViewById(R.id.tv_alarm_list_start_time);
        }
    }
}
