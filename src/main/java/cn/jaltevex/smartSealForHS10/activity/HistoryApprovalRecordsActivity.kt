/*
 * Lists the review records handed in by the opening activity, one row each, and opens a row's
 * signature image in a full-screen viewer when tapped. onCreate reads the parcelable list from the
 * "history_stamp_records" extra and gives it to the adapter. onBindViewHolder fills the reviewer,
 * assigner, time and remark texts and loads the signature from the record's path. A blank time or
 * remark is replaced by placeholder text. Tapping the image wraps that one path in a LocalFile
 * list and starts PagerView at index 0.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.pelveno.localalbum.common.LocalImageHelper
import cn.pelveno.localalbum.ui.PagerView
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.bean.DetailBean
import cn.jaltevex.smartSealForHS10.utils.ImageUtil
import java.io.Serializable

class HistoryApprovalRecordsActivity : TitleBarActivity() {
    /**
     * Assigned once in onCreate before the adapter is created, so the adapter never sees it
     * uninitialised.
     */
    private lateinit var historyStampList: List<DetailBean.SealApplyAuditRecordListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_stamp_records)

        setTitleBarText("审阅记录")
        setTitleBarVisibility(View.VISIBLE)
        // The key must match the one used by the activity that starts this screen.
        historyStampList = intent.getParcelableArrayListExtra<DetailBean.SealApplyAuditRecordListEntity> ("history_stamp_records")

        findViewById<RecyclerView>(R.id.rv_history_stamp_records).layoutManager = GridLayoutManager(mContext, 1)
        findViewById<RecyclerView>(R.id.rv_history_stamp_records).adapter = HistoryApprovalRecordsAdapter(mContext, historyStampList)
    }

    inner class HistoryApprovalRecordsAdapter(var context : Context, var data : List<DetailBean.SealApplyAuditRecordListEntity>)
        : RecyclerView.Adapter<HistoryStampRecordsHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryStampRecordsHolder {
            return HistoryStampRecordsHolder(LayoutInflater.from(mContext).inflate(R.layout.rv_approval_time_item, parent, false))
        }

        override fun onBindViewHolder(holder: HistoryStampRecordsHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tv_history_stamp_approval_name).text = data!![position].applyTasterStr
            holder.itemView.findViewById<TextView>(R.id.tv_history_stamp_approval_previous_name).text = data!![position].applyAssignorStr
            // TextUtils.isEmpty is true for both null and "", so a record never reviewed (no time
            // string) shows "未审阅" instead of a blank.
            holder.itemView.findViewById<TextView>(R.id.tv_history_stamp_approval_time).text = if(TextUtils.isEmpty(data!![position].applyAuditTimeStr)) "未审阅" else data!![position].applyAuditTimeStr
            holder.itemView.findViewById<TextView>(R.id.tv_history_stamp_approval_remarks).text = if(TextUtils.isEmpty(data!![position].applyAuditRemark)) "未填写" else data!![position].applyAuditRemark
            ImageUtil.loadImage(data!![position].path, holder.itemView.findViewById<ImageView>(R.id.iv_history_stamp_approval_sign), R.drawable.iv_default)
            holder.itemView.findViewById<ImageView>(R.id.iv_history_stamp_approval_sign).setOnClickListener { _ ->
                val list = ArrayList<LocalImageHelper.LocalFile>()
                val file = LocalImageHelper.LocalFile()
                file.setOriginalUri(data!![position].path)
                // Original and thumbnail both point to the same path, so the viewer has only this
                // one image to show.
                file.setThumbnailUri(data!![position].path)
                list.add(file)

                val intent = Intent(mContext, PagerView::class.java)
                // The cast selects the Serializable overload of putExtra; ArrayList itself is
                // Serializable.
                intent.putExtra("FILE_LIST", list as Serializable)
                // Index 0 opens on the single image in the list.
                intent.putExtra("INDEX", 0)
                mContext.startActivity(intent)
            }
        }

        /**
         * The row count follows the list passed in, so an empty list gives an empty screen.
         */
        override fun getItemCount() = data!!.size

    }

    /**
     * Holds no view references; onBindViewHolder looks each view up through itemView on every
     * bind.
     */
    inner class HistoryStampRecordsHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {}
}
