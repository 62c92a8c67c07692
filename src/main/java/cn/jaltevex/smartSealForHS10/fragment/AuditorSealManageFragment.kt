/*
 * Builds the auditor's seal-use screen, rearranging one fixed set of views according to two stored
 * flags, has_check_auth and has_review_auth, and keeps badge counts of pending items current.
 * initView, reached from findViewInThisFunction, picks one of three layouts: check-only,
 * review-only, or both. Each layout binds click handlers that open AuditorSearchResultActivity
 * with a fixed set of extras, AuditorSealHistoryActivity, or AuditorSettingActivity. Every
 * onResume posts a count request, and its callback writes checkCount and recheckCount into the two
 * badges. The callback applies the same flags, so the badges line up with whichever slots the
 * chosen layout uses.
 */
package cn.jaltevex.smartSealForHS10.fragment

import android.content.Intent
import android.view.View

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.activity.AuditorSealHistoryActivity
import cn.jaltevex.smartSealForHS10.activity.AuditorSearchResultActivity
import cn.jaltevex.smartSealForHS10.activity.AuditorSettingActivity
import cn.jaltevex.smartSealForHS10.constants.GlobalData
import cn.jaltevex.smartSealForHS10.utils.GlideApp
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import kotlinx.android.synthetic.main.fragment_auditor_seal_manage.*

import org.json.JSONObject

class AuditorSealManageFragment : TitleBarFragment() {
    override fun setLayoutResource() = R.layout.fragment_auditor_seal_manage

    override fun findViewInThisFunction(rootView: View) {
        setTitleBarText("用印管理")
        setTitleBarVisibility(View.GONE)

        initView(rootView)
    }

    private fun initView(view: View) {
        GlideApp.with(mContext)
            .load(GlobalData.appImageMainAdmin)
            .placeholder(R.drawable.iv_auditor_banner)
            .into(iv_auditor_seal_manage_home_banner)

        // Flags are compared as the strings "1" and "0". If both are "0", or either holds any
        // other value, no branch matches, no click listeners are set and the views keep their
        // layout defaults.
        if ("0" == SPUtil.getString("has_review_auth") && "1" == SPUtil.getString("has_check_auth")) {
            // Every text and time filter is passed as an empty string. Only status, isValid,
            // isFirst and auditorAuth carry fixed values, here the check-side ones: status "0",
            // isFirst "0", auditorAuth "check".
            ll_auditor_seal_manage_first_instance_main.setOnClickListener {
                startActivity(
                    Intent(mContext, AuditorSearchResultActivity::class.java)
                        .putExtra("applicantUserName", "")
                        .putExtra("sealName", "")
                        .putExtra("status", "0")
                        .putExtra("isValid", "0")
                        .putExtra("applyType", "")
                        .putExtra("applyReasonType", "")
                        .putExtra("applyTimeStart", "")
                        .putExtra("applyTimeEnd", "")
                        .putExtra("authTimeStart", "")
                        .putExtra("authTimeEnd", "")
                        .putExtra("reviewTimeStart", "")
                        .putExtra("reviewTimeEnd", "")
                        .putExtra("isFirst", "0")
                        .putExtra("auditorAuth", "check")
                )
            }
            // Only one search slot is needed, so the second slot is relabelled as history and the
            // third as settings, and the fourth slot is hidden and made non-clickable. The view
            // ids keep their names, so rl_auditor_seal_manage_history_main opens settings here.
            iv_auditor_seal_manage_stamp.setImageResource(R.drawable.iv_auditor_history)
            tv_auditor_seal_manage_review_main.text = "历史记录"
            rl_auditor_seal_manage_review_main.setOnClickListener {
                startActivity(Intent(mContext, AuditorSealHistoryActivity::class.java))
            }
            iv_auditor_seal_manage_review.setImageResource(R.drawable.iv_auditor_setting)
            tv_auditor_seal_manage_review.text = "设置"
            rl_auditor_seal_manage_history_main.setOnClickListener {
                startActivity(Intent(mContext, AuditorSettingActivity::class.java))
            }
            iv_auditor_seal_manage_setting_main.visibility = View.GONE
            tv_auditor_seal_manage_setting_main.visibility = View.GONE
            ll_auditor_seal_manage_setting_main.isClickable = false
        } else if ("1" == SPUtil.getString("has_review_auth") && "0" == SPUtil.getString("has_check_auth")) {
            // The first slot is reused for the review search: its icon and label change, and its
            // click opens the review-side query instead of the check one.
            tv_auditor_seal_manage_first_image.setImageResource(R.drawable.iv_auditor_review)
            tv_auditor_seal_manage_first_instance_main.text = "复审"
            ll_auditor_seal_manage_first_instance_main.setOnClickListener {
                // Review-side query: status "58", applyType "COUNT_LIMIT", isFirst "1" and
                // auditorAuth "review". The remaining filters are empty strings, as in the check
                // query.
                startActivity(
                    Intent(mContext, AuditorSearchResultActivity::class.java)
                        .putExtra("applicantUserName", "")
                        .putExtra("sealName", "")
                        .putExtra("status", "58")
                        .putExtra("isValid", "0")
                        .putExtra("applyType", "COUNT_LIMIT")
                        .putExtra("applyReasonType", "")
                        .putExtra("applyTimeStart", "")
                        .putExtra("applyTimeEnd", "")
                        .putExtra("authTimeStart", "")
                        .putExtra("authTimeEnd", "")
                        .putExtra("reviewTimeStart", "")
                        .putExtra("reviewTimeEnd", "")
                        .putExtra("isFirst", "1")
                        .putExtra("auditorAuth", "review")
                )
            }
            // Same rearrangement as the check-only branch: history moves into the second slot,
            // settings into the third, and the fourth slot is hidden.
            iv_auditor_seal_manage_stamp.setImageResource(R.drawable.iv_auditor_history)
            tv_auditor_seal_manage_review_main.text = "历史记录"
            rl_auditor_seal_manage_review_main.setOnClickListener {
                startActivity(Intent(mContext, AuditorSealHistoryActivity::class.java))
            }
            iv_auditor_seal_manage_review.setImageResource(R.drawable.iv_auditor_setting)
            tv_auditor_seal_manage_review.text = "设置"
            rl_auditor_seal_manage_history_main.setOnClickListener {
                startActivity(Intent(mContext, AuditorSettingActivity::class.java))
            }
            iv_auditor_seal_manage_setting_main.visibility = View.GONE
            tv_auditor_seal_manage_setting_main.visibility = View.GONE
            ll_auditor_seal_manage_setting_main.isClickable = false
        } else if ("1" == SPUtil.getString("has_review_auth") && "1" == SPUtil.getString("has_check_auth")) {
            // With both flags set, each of the four slots keeps its own role: check search, review
            // search, history and settings, with no icon or label changes.
            ll_auditor_seal_manage_first_instance_main.setOnClickListener {
                startActivity(
                    Intent(mContext, AuditorSearchResultActivity::class.java)
                        .putExtra("applicantUserName", "")
                        .putExtra("sealName", "")
                        .putExtra("status", "0")
                        .putExtra("isValid", "0")
                        .putExtra("applyType", "")
                        .putExtra("applyReasonType", "")
                        .putExtra("applyTimeStart", "")
                        .putExtra("applyTimeEnd", "")
                        .putExtra("authTimeStart", "")
                        .putExtra("authTimeEnd", "")
                        .putExtra("reviewTimeStart", "")
                        .putExtra("reviewTimeEnd", "")
                        .putExtra("isFirst", "0")
                        .putExtra("auditorAuth", "check")
                )
            }
            rl_auditor_seal_manage_review_main.setOnClickListener {
                startActivity(
                    Intent(mContext, AuditorSearchResultActivity::class.java)
                        .putExtra("applicantUserName", "")
                        .putExtra("sealName", "")
                        .putExtra("status", "58")
                        .putExtra("isValid", "0")
                        .putExtra("applyType", "COUNT_LIMIT")
                        .putExtra("applyReasonType", "")
                        .putExtra("applyTimeStart", "")
                        .putExtra("applyTimeEnd", "")
                        .putExtra("authTimeStart", "")
                        .putExtra("authTimeEnd", "")
                        .putExtra("reviewTimeStart", "")
                        .putExtra("reviewTimeEnd", "")
                        .putExtra("isFirst", "1")
                        .putExtra("auditorAuth", "review")
                )
            }
            rl_auditor_seal_manage_history_main.setOnClickListener {
                startActivity(Intent(mContext, AuditorSealHistoryActivity::class.java))
            }
            ll_auditor_seal_manage_setting_main.setOnClickListener {
                startActivity(Intent(mContext, AuditorSettingActivity::class.java))
            }
        }
    }

    private fun sendRequestToFetchUnread() {
        val urlSuffix = "/api/v1/sealCheck/getCountForCheckAndRecheck"
        val hashMap = hashMapOf<String, String>()
        postJsonEnqueue(urlSuffix, hashMap, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String) {
                val jsonObject = JSONObject(json)
                // optString returns an empty string when a key is absent, and an empty string is
                // not "0". A missing count therefore shows its badge with blank text.
                val checkCount = jsonObject.optString("checkCount")
                val recheckCount = jsonObject.optString("recheckCount")
                // The first badge uses INVISIBLE, which keeps its layout space, whereas the second
                // badge below uses GONE, which removes it from the layout.
                if ("0" == checkCount) {
                    tv_audotor_seal_manage_fist_num.visibility = View.INVISIBLE
                } else {
                    tv_audotor_seal_manage_fist_num.visibility = View.VISIBLE
                    tv_audotor_seal_manage_fist_num.text = checkCount
                }
                if ("0" == recheckCount) {
                    auditor_seal_manage_review_num.visibility = View.GONE
                } else {
                    auditor_seal_manage_review_num.text = recheckCount
                    auditor_seal_manage_review_num.visibility = View.VISIBLE
                }
                // Check-only users have no review slot, because their second slot holds history.
                // The recheck badge is therefore hidden for them whatever the count.
                if ("0" == SPUtil.getString("has_review_auth") && "1" == SPUtil.getString("has_check_auth")) {
                    auditor_seal_manage_review_num.visibility = View.GONE
                }
                // Review-only users see the recheck count in the first slot
                if ("1" == SPUtil.getString("has_review_auth") && "0" == SPUtil.getString("has_check_auth")) {
                    // Overrides what the generic code above set. For example, checkCount "3" and
                    // recheckCount "5" end with the first badge showing "5" and the second hidden.
                    // With recheckCount "0" the first badge ends INVISIBLE.
                    tv_audotor_seal_manage_fist_num.visibility = View.VISIBLE
                    tv_audotor_seal_manage_fist_num.text = recheckCount
                    auditor_seal_manage_review_num.visibility = View.GONE
                    if ("0" == recheckCount) {
                        tv_audotor_seal_manage_fist_num.visibility = View.INVISIBLE
                    }
                }
            }

            // A failed request leaves both badges as they were, either from the layout or from the
            // last successful response.
            override fun onFailed(reason: String) {

            }
        })
    }

    /**
     * Runs on every resume, not just on creation, so the badges refresh after returning from the
     * search, history or settings screens.
     */
    override fun onResume() {
        super.onResume()
        sendRequestToFetchUnread()
    }
}
