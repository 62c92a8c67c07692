/*
 * Home screen for the auditor role: a banner image, two badges with pending counts, and tiles that
 * open the review, history and settings screens. onResume fetches the counts every time the screen
 * comes to the front, so the badges refresh after the user returns from working through items.
 * Both review tiles open AuditorSearchResultActivity with the same full set of filter extras and
 * differ only in status, applyType and isFirst. Back press needs a second press within two seconds
 * to leave.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.constants.GlobalData
import cn.jaltevex.smartSealForHS10.utils.GlideApp
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.widget.FlexibleImageView
import org.json.JSONObject

class AuditorMainActivity : TitleBarActivity() {
    /**
     * Holds the time of the last back press that showed the prompt. Starting at 0 means the first
     * press always prompts.
     */
    private var exitTime: Long = 0L

    private fun sendRequestToFetchUnread() {
        // The request sends an empty body. Failures are ignored, so each badge keeps whatever
        // state it had before.
        postJsonEnqueue("/api/v1/sealCheck/getCountForCheckAndRecheck", mutableMapOf(), object : OkHttpUtil.NetCallBack {
            override fun onFailed(reason: String) {

            }

            override fun onSucceed(json: String) {
                val jsonObject = JSONObject(json)
                val checkCount = jsonObject.optString("checkCount")
                val recheckCount = jsonObject.optString("recheckCount")
                // Only the exact string "0" hides a badge. The first badge uses INVISIBLE and
                // keeps its layout space, while the review badge uses GONE and collapses.
                if (checkCount == "0") {
                    findViewById<TextView>(R.id.tv_audotor_fist_num).visibility = View.INVISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_audotor_fist_num).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_audotor_fist_num).text = checkCount
                }
                if (recheckCount == "0") {
                    findViewById<TextView>(R.id.auditor_review_num).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.auditor_review_num).text = recheckCount
                    findViewById<TextView>(R.id.auditor_review_num).visibility = View.VISIBLE
                }
            }

        })
    }

    override fun onResume() {
        super.onResume()
        sendRequestToFetchUnread()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleBarVisibility(View.GONE)
        setContentView(R.layout.activity_auditor_main)

        // The bundled drawable shows while the remote banner loads.
        GlideApp.with(mContext).load(GlobalData.appImageMainAdmin).placeholder(R.drawable.iv_auditor_banner).into(findViewById<FlexibleImageView>(R.id.iv_auditor_home_banner))

        findViewById<RelativeLayout>(R.id.ll_auditor_first_instance_main).setOnClickListener {
            // Every filter key is passed, most of them empty. This tile sends status "0", an empty
            // applyType and isFirst "0".
            val status = "0"
            //等待一次审主页
            startActivity(Intent(mContext, AuditorSearchResultActivity::class.java)
                    .putExtra("applicantUserName", "")
                    .putExtra("sealName", "")
                    .putExtra("status", status)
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
            )

        }
        findViewById<RelativeLayout>(R.id.rl_auditor_review_main).setOnClickListener {
            //等待二次审核
            val status = "58"
            // This differs from the first tile only in status "58", applyType "COUNT_LIMIT" and
            // isFirst "1".
            startActivity(Intent(mContext, AuditorSearchResultActivity::class.java)
                    .putExtra("applicantUserName", "")
                    .putExtra("sealName", "")
                    .putExtra("status", status)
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
            )


        }
        findViewById<RelativeLayout>(R.id.rl_auditor_history_main).setOnClickListener {

            startActivity(Intent(mContext, AuditorSealHistoryActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_auditor_setting_main).setOnClickListener {
            startActivity(Intent(mContext, AuditorSettingActivity::class.java))
        }


    }

    override fun onBackPressed() {
        // With exitTime at 0, a press at t=10000 prompts and sets exitTime to 10000. A press at
        // 11500 gives 1500, which is not over 2000, so the activity closes. A press at 12500
        // instead gives 2500, which prompts again and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ShowToast.shortTime("再按一次退出程序")
            exitTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }
}
