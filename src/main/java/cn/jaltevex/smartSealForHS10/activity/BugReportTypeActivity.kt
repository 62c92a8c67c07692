/*
 * Fetches the list of repair types from the server and shows it as a one-column list; tapping a
 * row returns that type to the calling activity as a result. onCreate attaches an adapter over the
 * shared reasonList before it sends the request, so the list starts with zero rows. The success
 * callback fills reasonList and tells the adapter to redraw. A failed request or a missing list
 * closes the screen instead.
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

class BugReportTypeActivity : TitleBarActivity() {
    /**
     * Shared by the network callback, which appends to it, and the adapter, which reads its size
     * and rows from it; it stays empty until the response arrives.
     */
    private val reasonList = mutableListOf<ApplyReason>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_seal_reason)
        setTitleBarText("选择报修类型")
        findViewById<RecyclerView>(R.id.rv_apply_seal_reason).layoutManager = GridLayoutManager(mContext, 1)
        findViewById<RecyclerView>(R.id.rv_apply_seal_reason).adapter = ApplySealReasonAdapter()
        // This runs once per onCreate; because the success path appends with +=, a second call
        // would add every type to the list again.
        sendRequestToFetchApplySealReason()
    }

    private fun sendRequestToFetchApplySealReason() {
        mProcessDialog.setTitle("正在获取选择报修类型").showNormal()
        val functionId = "/api/v1/public/failure/getFailureTypes"
        val paramsUrlMap = mutableMapOf<String, String>()
        postJsonEnqueue(functionId, paramsUrlMap, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                // If the body parses to null, reasonListBean?.typeList is null as well, so the
                // empty-list toast and finish below cover both a missing body and a missing
                // typeList.
                val reasonListBean = Gson().fromJson<ReasonListBean>(json, ReasonListBean::class.java)
                reasonListBean?.typeList.let {
                    if(it!=null){
                        reasonList += it
                    }else{
                        ShowToast.shortTime("获取选择报修类型列表为空")
                        finish()
                    }
                }
                // The adapter is notified on both branches, including after finish() has been
                // requested.
                findViewById<RecyclerView>(R.id.rv_apply_seal_reason).adapter.notifyDataSetChanged()
            }

            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                // Shows the failure reason after a fixed "852-" prefix, then closes without
                // setting a result.
                ShowToast.shortTime("852-$reason")
                finish()
            }
        })
    }

    data class ApplyReason(
        var typeValue: String,
        val typeName: String
    )

    inner class ReasonListBean {
        var typeList: MutableList<ApplyReason>? = null
    }

    inner class ApplySealReasonAdapter : RecyclerView.Adapter<ReasonViewHolder>() {
        override fun getItemCount(): Int {
            return reasonList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
            return ReasonViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.rv_apply_seal_reason_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tv_apply_seal_reason_name).text = reasonList[position].typeName
            // Return the chosen type to the caller and close
            holder.itemView.setOnClickListener({
                val intent = Intent()
                // The tapped row's typeValue goes back under the id key and its typeName under the
                // name key, both looked up by the bound position.
                intent.putExtra("which_bug_report_type_id", reasonList[position].typeValue)
                intent.putExtra("which_bug_report_type_name", reasonList[position].typeName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            })
        }

    }

    inner class ReasonViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
