/*
 * Lets the user pick an auditor for a seal application and hands the choice back to the activity
 * that started this one. onCreate attaches an adapter over the shared, initially empty reasonList
 * and then requests the auditor list from the server, using the application id taken from the
 * intent. The network callback fills reasonList and refreshes the RecyclerView. An empty, missing
 * or failed result shows a toast and closes the screen. Tapping a row sets RESULT_OK with the
 * auditor's id and name and finishes.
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
import java.util.Locale

class AuditorApprovalActivity : TitleBarActivity() {
    /**
     * Backing list shared by the adapter and the network callback; it starts empty and is filled
     * at most once, by a successful request.
     */
    private val reasonList: ArrayList<ApprovalReason> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_seal_reason)
        setTitleBarText("选择审核人")
        val rvReason: RecyclerView = findViewById(R.id.rv_apply_seal_reason)
        rvReason.layoutManager = GridLayoutManager(mContext, 1)
        // The adapter is attached before any data arrives, so the list shows nothing until
        // onSucceed calls notifyDataSetChanged.
        rvReason.adapter = ApplySealReasonAdapter()
        sendRequestToFetchApplySealApproval()
    }

    private fun sendRequestToFetchApplySealApproval() {
        mProcessDialog.setTitle("正在获取审核人").showNormal()
        // A missing extra becomes an empty string, so the path then ends in "/getAuditors/" with
        // no id.
        val url: String = String.format(Locale.CHINA, "/api/v1/sealApply/getAuditors/%s", intent.getStringExtra("which_auditor_apply_seal_id") ?: "")
        getEnqueue(url, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                // A response whose "list" field is absent gives null, which is handled the same
                // way as an empty list.
                val list: List<ApprovalReason>? = Gson().fromJson(json, ReasonListBean::class.java)?.list
                if (list != null) {
                    if (list.isNotEmpty()) {
                        reasonList.addAll(list)
                    } else {
                        ShowToast.shortTime("审核人列表为空")
                        finish()
                    }
                } else {
                    ShowToast.shortTime("审核人列表为空")
                    finish()
                }
                // This refresh runs on every success path, including the empty case where finish()
                // has already been requested.
                findViewById<RecyclerView>(R.id.rv_apply_seal_reason).adapter?.notifyDataSetChanged()
            }

            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("808-${reason}")
                finish()
            }

        })
    }

    /**
     * Gson fills these by field name, so the property names must match the JSON keys of each list
     * entry.
     */
    data class ApprovalReason(var auditorId: String, val auditorName: String)
    inner class ReasonViewHolder(view: View) : RecyclerView.ViewHolder(view)
    inner class ApplySealReasonAdapter : RecyclerView.Adapter<ReasonViewHolder>() {
        override fun getItemCount(): Int {
            return reasonList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
            return ReasonViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rv_apply_seal_reason_item, parent, false))
        }

        override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tv_apply_seal_reason_name).text = reasonList[position].auditorName
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val toReasonActivity = Intent()
                    // These extra keys are the contract with the caller; the position captured at
                    // bind time selects which entry is returned.
                    toReasonActivity.putExtra("which_auditor_approval_id", reasonList[position].auditorId)
                    toReasonActivity.putExtra("which_auditor_approval_name", reasonList[position].auditorName)
                    setResult(Activity.RESULT_OK, toReasonActivity)
                    finish()
                }

            })
        }

    }

    /**
     * Wrapper that Gson maps the top-level "list" field of the response into.
     */
    inner class ReasonListBean {
        var list: List<ApprovalReason>? = null
    }
}
