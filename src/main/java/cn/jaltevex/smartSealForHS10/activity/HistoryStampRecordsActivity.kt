/*
 * Lists who used the seal and when, taken from the parcelable list passed in the
 * "history_stamp_records" extra. onCreate reads the list once and hands it to the inner adapter.
 * The adapter fills one rv_user_time_item row per entry with the operator and createdDate fields.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.bean.DetailBean

class HistoryStampRecordsActivity : TitleBarActivity() {
    private lateinit var historyStampList : List<DetailBean.OperatorSealTimesEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_stamp_records)
        setTitleBarText("盖章记录")
        setTitleBarVisibility(View.VISIBLE)
        // The launching screen must supply this extra; the list is never reloaded or changed
        // afterwards.
        historyStampList = intent.getParcelableArrayListExtra("history_stamp_records")
        val recyclerView = findViewById<RecyclerView>(R.id.rv_history_stamp_records)
        // A GridLayoutManager with span count 1 lays the rows out as a single vertical column.
        recyclerView.layoutManager = GridLayoutManager(mContext, 1)
        findViewById<RecyclerView>(R.id.rv_history_stamp_records).adapter = HistoryStampRecordsAdapter(mContext, historyStampList)
    }

    /**
     * Rows are inflated with the activity's mContext; item count and bound text both come from
     * data.
     */
    internal inner class HistoryStampRecordsAdapter(var context: Context, var data: List<DetailBean.OperatorSealTimesEntity>) : RecyclerView.Adapter<HistoryStampRecordsHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryStampRecordsHolder {
            return HistoryStampRecordsHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.rv_user_time_item,
                            parent,
                            false))
        }

        /**
         * Views are looked up on every bind because the holder keeps no references to them.
         */
        override fun onBindViewHolder(holder: HistoryStampRecordsHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tv_history_stamp_record_name).text = data[position].operator
            holder.itemView.findViewById<TextView>(R.id.tv_history_stamp_record_time).text = data[position].createdDate
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    internal inner class HistoryStampRecordsHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
