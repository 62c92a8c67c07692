/*
 * Shows a one-column list of apply reasons loaded from the server and hands the tapped one back to
 * the calling screen as an activity result. onCreate attaches an adapter that reads the shared
 * reasonList, then starts the request. The success callback parses the body with Gson into
 * ReasonListBean, appends its typeList, and asks the adapter to redraw. A null body, a missing
 * typeList or a failed request shows a toast and closes the screen. A tap puts the reason's id and
 * name into the result Intent under the which_apply_seal_reason_* keys and finishes.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_apply_seal_reason.*
import java.util.Locale

class ApplySealReasonActivity : TitleBarActivity() {

    /**
     * The network callback writes this list and the adapter reads it. It starts empty, so the list
     * shows no rows until the response arrives.
     */
    val reasonList = arrayListOf<ApplyReason>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //绑定界面
        setContentView(R.layout.activity_apply_seal_reason)
        setTitleBarText("选择申请理由")
        //绑定事件
        rv_apply_seal_reason.layoutManager = GridLayoutManager(mContext, 1)
        // The adapter is attached before the request so that notifyDataSetChanged in the callback
        // has an adapter to refresh.
        rv_apply_seal_reason.adapter = ApplySealReasonAdapter()
        //发送查询
        sendRequestToFetchApplySealReason()
    }

    private fun sendRequestToFetchApplySealReason() {
        mProcessDialog.setTitle("正在获取申请理由").showNormal()
        // %d is filled with 0, giving the path /api/v1/sealApply/getReasonType/0.
        val query = String.format(Locale.CHINA, "/api/v1/sealApply/getReasonType/%d", 0)
        getEnqueue(query, object : OkHttpUtil.NetCallBack{
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                val reasonListBean = Gson().fromJson<ReasonListBean>(json, ReasonListBean::class.java)
                if (reasonListBean!=null && reasonListBean.typeList!=null){
                    // Items are appended, not replaced, so each call adds to whatever the list
                    // already holds.
                    reasonList.addAll(reasonListBean.typeList!!)
                }else {
                    ShowToast.shortTime("获取理由列表为空")
                    this@ApplySealReasonActivity.finish()
                }
                // This runs on both branches, including right after finish() on the empty path.
                rv_apply_seal_reason.adapter.notifyDataSetChanged()
            }

            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("806-$reason")
                this@ApplySealReasonActivity.finish()
            }
        })
    }

    inner class ApplySealReasonAdapter : RecyclerView.Adapter<ReasonViewHolder>() {

        override fun getItemCount(): Int {
            return reasonList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {   //view的填充
            val parent_item = LayoutInflater.from(mContext).inflate(R.layout.rv_apply_seal_reason_item, parent, false)
            return ReasonViewHolder(parent_item)
        }

        override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {       //view的绑定
            val parent = holder.itemView
            val tv_apply_seal_reason_name = parent.findViewById<TextView>(R.id.tv_apply_seal_reason_name)
            tv_apply_seal_reason_name.text=reasonList[position].name
            holder.itemView.setOnClickListener {
                val intentResult = Intent()
                // The listener reads the entry at the position bound to this row, at the moment of
                // the tap.
                intentResult.putExtra("which_apply_seal_reason_id", reasonList[position].applyReasonTypeId)
                intentResult.putExtra("which_apply_seal_reason_name", reasonList[position].name)
                setResult(Activity.RESULT_OK, intentResult)
                finish()
            }
        }
    }


    /**
     * Gson fills these properties by matching JSON field names to the property names.
     */
    data class ApplyReason(var applyReasonTypeId: String, val name:String)
    inner class ReasonListBean{
        var typeList:List<ApplyReason>? =null
    }

    inner class ReasonViewHolder(itemView: View?) :RecyclerView.ViewHolder(itemView)
}
