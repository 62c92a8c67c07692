/*
 * 设备用户的用印管理页：各用印功能的入口，用印和历史记录上显示待用印和被驳回的申请数
 */
package cn.jaltevex.smartSealForHS10.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.activity.ApplySealActivity
import cn.jaltevex.smartSealForHS10.activity.ClamentTakeOutActivity
import cn.jaltevex.smartSealForHS10.activity.HistoryActivity
import cn.jaltevex.smartSealForHS10.activity.ReviewActivity
import cn.jaltevex.smartSealForHS10.activity.StampListActivity
import cn.jaltevex.smartSealForHS10.constants.GlobalData
import cn.jaltevex.smartSealForHS10.utils.GlideApp
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import kotlinx.android.synthetic.main.fragment_seal_manage.*

import org.json.JSONObject

class SealManageFragment : TitleBarFragment(), View.OnClickListener {
    override fun setLayoutResource() = R.layout.fragment_seal_manage

    override fun findViewInThisFunction(rootView: View) {
        setTitleBarText("用印管理")
        // The title text is set, then the whole bar is hidden.
        setTitleBarVisibility(View.GONE)

        // Loads the banner from the address held in GlobalData.appImageMain, with the bundled
        // banner shown while it loads.
        GlideApp.with(mContext)
            .load(GlobalData.appImageMain)
            .placeholder(R.drawable.iv_seal_banner)
            .into(iv_seal_manage_banner)

        // All six entries share onClick below, which picks the screen to open by view id.
        ll_seal_manage_apply.setOnClickListener(this)
        ll_seal_manage_clament_apply.setOnClickListener(this)
        ll_seal_manage_stamp.setOnClickListener(this)
        ll_seal_manage_history.setOnClickListener(this)
        ll_seal_manage_review.setOnClickListener(this)
        ll_seal_manage_take_out.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens ApplySealActivity with no apply_type extra, unlike the urgent entry below,
            // which passes 3000.
            R.id.ll_seal_manage_apply -> startActivity(Intent(mContext, ApplySealActivity::class.java))
            // 紧急用印：apply_type 3000
            R.id.ll_seal_manage_clament_apply -> startActivity(Intent(mContext, ApplySealActivity::class.java).putExtra("apply_type", 3000))
            R.id.ll_seal_manage_stamp -> startActivity(Intent(mContext, StampListActivity::class.java))
            R.id.ll_seal_manage_history -> startActivity(Intent(mContext, HistoryActivity::class.java))
            R.id.ll_seal_manage_review -> startActivity(Intent(mContext, ReviewActivity::class.java))
            R.id.ll_seal_manage_take_out -> startActivity(Intent(mContext, ClamentTakeOutActivity::class.java))
        }
    }

    /**
     * 获取待用印（已审批）和被驳回的申请数，显示在对应的按钮上；失败时不处理
     */
    private fun sendRequestToFetchCount() {
        // Sent from onResume, so the badges are fetched again each time the page comes back into
        // view.
        getEnqueue("/api/v1/sealApply/status/count", object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String) {
                val jsonObject = JSONObject(json)
                // optString returns an empty string for a missing key, and showNum treats that
                // like zero and hides the badge.
                showNum(tv_seal_manage_stamp_num, jsonObject.optString("sealApplyCountChecked"))
                // The rejected count is shown on the history entry, not on the review entry.
                showNum(tv_seal_manage_history_num, jsonObject.optString("sealApplyCountCheckedFail"))
            }

            override fun onFailed(reason: String) {
            }
        })
    }

    /**
     * Hides the badge for an empty or zero count and shows any other text as is.
     */
    private fun showNum(textView: TextView, num: String) {
        // Only the exact text 0 hides the badge; a value such as 00 or -1 is shown as written.
        if (num.isEmpty() || num == "0") {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = num
        }
    }

    override fun onResume() {
        super.onResume()
        // Counts refresh after returning from the stamp list or history, so a badge changes as
        // soon as the server counts do.
        sendRequestToFetchCount()
    }
}
