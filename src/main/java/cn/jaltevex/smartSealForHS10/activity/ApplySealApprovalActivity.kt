/*
 * Fetches the approvers for a seal application and lets the user pick one, which is returned to
 * the calling screen. onCreate connects a one-column RecyclerView to an adapter that reads the
 * shared reasonList, then starts the request. The response fills reasonList, moves approvers
 * stored locally by usage count to the front, and refreshes the adapter. Tapping a row returns
 * that approver's ID and name with RESULT_OK and closes the screen. An empty result or a failed
 * request shows a toast and finishes.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.db.DbControl
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import com.google.gson.Gson
import java.util.Locale

class ApplySealApprovalActivity : TitleBarActivity() {

    /**
     * Backs the adapter; only the network callback fills it, so the list shows no rows until the
     * response arrives.
     */
    private val reasonList = arrayListOf<ApprovalReason>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_seal_reason)
        setTitleBarText("选择审核人")
        val rv = findViewById<RecyclerView>(R.id.rv_apply_seal_reason)
        // A span count of 1 makes the grid a plain vertical list.
        val rvManager = GridLayoutManager(mContext, 1)
        val rvAdapter = ApplySealReasonAdapter()
        rv.layoutManager = rvManager
        rv.adapter = rvAdapter
        sendRequestToFetchApplySealApproval()
    }

    private fun sendRequestToFetchApplySealApproval() {
        // The progress dialog is dismissed in both callbacks.
        mProcessDialog.setTitle("正在获取审核人").showNormal()
        val endPoint = String.format(Locale.CHINA, "/api/v1/sealApply/obtainCkecker?sealId=%s&applyReasonTypeId=%s&applyTimes=%s&embedEquipOutFlag=%s&applyType=%s&applyStartTimeReal=%s&applyEndTimeReal=%s",
                intent.getStringExtra("which_apply_seal_type_id") ?: "", intent.getStringExtra("applyReasonTypeId") ?: "",
                intent.getStringExtra("applyTimes") ?: "", intent.getStringExtra("embedEquipOutFlag") ?: "1",
                intent.getStringExtra("applyType") ?: "", intent.getStringExtra("applyStartTimeReal") ?: "",
                intent.getStringExtra("applyEndTimeReal") ?: "")
        getEnqueue(endPoint, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                val bean = Gson().fromJson(json, ReasonListBean::class.java)
                // The list is used only when checkerExisted is exactly "1" and auditList is not
                // null; otherwise the screen finishes.
                if (TextUtils.equals("1", bean?.checkerExisted) && bean?.auditList != null) {
                    reasonList.addAll(bean.auditList!!)
                    val orderedList = DbControl.getInstance().approvalsOrderByCount
                    // move the most frequently used approvers to the front
                    orderedList?.run {
                        // Each stored ID that matches an approver moves that approver to index 0,
                        // so later IDs end up ahead of earlier ones: [A,B,C] with stored IDs [C,B]
                        // gives [C,A,B] and then [B,C,A]. Stored IDs with no match change nothing.
                        for (i in 0 until size) {
                            val element = get(i)
                            for (j in reasonList.indices) {
                                if (element == reasonList[j].auditID) {
                                    reasonList.add(0, reasonList.removeAt(j))
                                    // Stops at the first match, so only one entry moves for each
                                    // stored ID.
                                    break
                                }
                            }
                        }
                    }
                } else {
                    ShowToast.shortTime("审核人列表为空")
                    finish()
                }
                // Runs in both branches, including the one that has just called finish.
                findViewById<RecyclerView>(R.id.rv_apply_seal_reason).adapter.notifyDataSetChanged()
            }

            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                // Error toasts from this screen start with 804.
                ShowToast.shortTime("804-$reason")
                finish()
            }
        })
    }

    inner class ReasonListBean {
        var auditList: List<ApprovalReason>? = null
        var checkerExisted: String = "0"
    }

    /**
     * auditID is matched against the stored approver IDs; auditName is the text shown in each row.
     */
    data class ApprovalReason(var auditID: String, val auditName: String)

    inner class ApplySealReasonAdapter : RecyclerView.Adapter<ReasonViewHolder>() {
        override fun getItemCount() = reasonList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
            val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.rv_apply_seal_reason_item, parent, false)
            return ReasonViewHolder(view)
        }

        override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tv_apply_seal_reason_name).text = reasonList[position].auditName
            // The listener uses the position from the time of binding to pick the approver
            // returned to the caller.
            holder.itemView.setOnClickListener {
                val intent = Intent()
                intent.putExtra("which_apply_seal_approval_id", reasonList[position].auditID)
                intent.putExtra("which_apply_seal_approval_name", reasonList[position].auditName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    inner class ReasonViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)
}
