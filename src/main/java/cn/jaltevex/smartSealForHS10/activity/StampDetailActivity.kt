/*
 * Loads one seal application's detail from the server using the "sealApplyId" intent extra, parses
 * it with Gson into DetailBean and fills the screen from it. setData picks the count-limited or
 * the time-window layout from applyType, and wires the start button to sendRequestToCheckIsUse
 * with type 0 or 1. That call asks for the device status, and only when it is allowed does
 * clickToStamp either open StampActivity at once (type 0) or confirm authority through
 * sendRequestToGetTimes before opening StampTimeLimitActivity (type 1). The fields bean and
 * beanJson are assigned by the first request's success callback, and every later step reads bean
 * with !!, so they rely on that order.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.pelveno.localalbum.common.LocalImageHelper
import cn.pelveno.localalbum.ui.PagerView
import cn.pelveno.localalbum.ui.UrlImageScrollView
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.bean.DetailBean
import cn.jaltevex.smartSealForHS10.bean.DeviceTypeBean
import cn.jaltevex.smartSealForHS10.constants.GlobalData
import cn.jaltevex.smartSealForHS10.utils.ImageUtil
import cn.jaltevex.smartSealForHS10.utils.NoDoubleClickListener
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.view.AutoSplitTextView
import cn.jaltevex.smartSealForHS10.widget.DrawableTextView
import com.google.gson.Gson
import java.io.Serializable
import java.util.Locale

/**
 * 用印详情
 */
class StampDetailActivity : TitleBarActivity() {
    /**
     * Stays null until the detail request succeeds; the click listeners that lead to clickToStamp
     * are only attached inside setData, after this is assigned.
     */
    private var bean: DetailBean? = null
    private var deviceTypeBean: DeviceTypeBean? = null
    /**
     * Raw detail JSON, kept so the enclosure screen can receive the whole response as the
     * "beanJson" extra.
     */
    private var beanJson = ""
    /**
     * Holds the applicant avatar URL; index 0 is used both for display and for the full-screen
     * preview.
     */
    private val userImgs = ArrayList<String>()
    /**
     * setData appends the document picture URLs here rather than replacing the list.
     */
    private val fileImgs = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stamp_detail)
        setTitleBarText("用印详情")
        // Runs after setContentView because the success path calls setData, which looks up views
        // in this layout.
        sendRequestToFetchInfo()
    }

    //获取用印详情
    private fun sendRequestToFetchInfo() {
        // The progress dialog is dismissed in both callbacks below.
        mProcessDialog.setTitle("正在获取详情").showNormal()
        // The id is placed in the path; if the extra is absent, String.format writes "null" into
        // the URL.
        val url = String.format(Locale.CHINA, "/api/v1/sealApply/detail/%s", intent.getStringExtra("sealApplyId"))
        getEnqueue(url, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String) {
                mProcessDialog.dismiss()
                bean = Gson().fromJson(json, DetailBean::class.java)
                // Stored alongside the parsed bean for the enclosure list screen.
                beanJson = json
                setData(bean!!)
            }

            override fun onFailed(reason: String) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("887-$reason")
                // With no detail there is nothing to show, so the screen closes after the toast.
                finish()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun setData(bean: DetailBean) {
        // Only "0" counts as valid; any other value shows the invalid text and hides the start
        // button.
        if (bean.isValid == "0") {
            (findViewById<View>(R.id.tv_stamp_detail_is_valid) as TextView).text = "正常"
        } else {
            (findViewById<View>(R.id.tv_stamp_detail_is_valid) as TextView).text = "换章失效"
            (findViewById<View>(R.id.tv_stamp_detail_start_stamp) as TextView).visibility = View.GONE
        }
        (findViewById<View>(R.id.tv_stamp_detail_apply_name) as TextView).text = bean.applyOperator
        (findViewById<View>(R.id.tv_stamp_detail_seal_reg) as AutoSplitTextView).text = bean.sealReg
        (findViewById<View>(R.id.tv_stamp_detail_user_name) as TextView).text = bean.applicantUserName
        (findViewById<View>(R.id.tv_stamp_detail_start_stamp) as TextView).visibility = if (
            bean.isValid == "0" && TextUtils.equals(bean.embedEquipOutFlag, "1") &&
                    (!TextUtils.equals(bean.applyCreatorTypeFlag, "EQUIP_COMMON_USER") ||
                            TextUtils.equals(SPUtil.getString("user_type"), "EQUIP_COMMON_USER"))
        ) View.VISIBLE else View.GONE
        // COUNT_LIMIT shows the use-times, remaining-times and apply-date rows; every other apply
        // type shows the start and end time rows instead.
        if (TextUtils.equals(bean.applyType, "COUNT_LIMIT")) {
            (findViewById<View>(R.id.ll_stamp_detail_use_times) as LinearLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.ll_stamp_detail_apply_date) as LinearLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.tv_stamp_detail_use_times) as TextView).text = bean.applyTimes.toString()
            (findViewById<View>(R.id.tv_stamp_detail_remain_times) as TextView).text = bean.remainTimes.toString()
            (findViewById<View>(R.id.tv_stamp_detail_apply_date) as TextView).text = bean.applyDate
            // The location text is only replaced when present, so a null keeps the layout's
            // default text.
            if (bean.geogPosition != null) {
                (findViewById<View>(R.id.tv_stamp_detail_seal_location) as AutoSplitTextView).text =
                    bean.geogPosition
            }
            (findViewById<View>(R.id.tv_stamp_detail_start_stamp) as TextView).setOnClickListener(object : NoDoubleClickListener() {
                // This branch uses NoDoubleClickListener, as does the time-window branch.
                override fun onNoDoubleClick(v: View?) {
                    // Type 0 means that after the device check the app goes straight to
                    // StampActivity.
                    sendRequestToCheckIsUse(bean, 0) //跳转用印页面，设备不是使用状态
                }
            })
        } else {
            (findViewById<View>(R.id.ll_stamp_detail_start_date) as LinearLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.ll_stamp_detail_end_date) as LinearLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.tv_stamp_detail_start_date) as TextView).text = bean.applyStartTimeReal
            (findViewById<View>(R.id.tv_stamp_detail_end_date) as TextView).text = bean.applyEndTimeReal
            (findViewById<View>(R.id.tv_stamp_detail_start_stamp) as TextView).setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    // Type 1 means that after the device check an authority request runs before
                    // the time-limited page opens.
                    sendRequestToCheckIsUse(bean, 1)
                }
            })
        }
        (findViewById<View>(R.id.tv_stamp_detail_authorize_date) as TextView).text = bean.authTimeReal
        (findViewById<View>(R.id.tv_stamp_detail_use_reason) as TextView).text = (bean.applyReasonType
                + (if (TextUtils.isEmpty(bean.applyReason)) "" else ":" + bean.applyReason))
        (findViewById<View>(R.id.tv_stamp_detail_approval_history) as DrawableTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A null or empty record list shows a toast instead of opening the history screen.
                if (bean.sealApplyAuditRecordList != null && !bean.sealApplyAuditRecordList.isEmpty()) {
                    // The cast fits the list to putParcelableArrayListExtra, which needs an
                    // ArrayList of Parcelable.
                    startActivity(Intent(mContext, HistoryApprovalRecordsActivity::class.java)
                            .putParcelableArrayListExtra("history_stamp_records", bean.sealApplyAuditRecordList as java.util.ArrayList<out Parcelable?>?))
                } else {
                    ShowToast.shortTime("没有审阅记录")
                }
            }
        })
        (findViewById<View>(R.id.rl_stamp_detail_enclosure_preview) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The attachment list is only checked for content; the whole detail JSON is what
                // gets passed on, with "from" set to "0".
                if (bean.attachList != null && !bean.attachList.isEmpty()) {
                    startActivity(Intent(mContext, EnclosureListActivity::class.java)
                            .putExtra("beanJson", beanJson).putExtra("from", "0"))
                } else {
                    ShowToast.shortTime("未上传附件")
                }
            }
        })
        (findViewById<View>(R.id.tv_stamp_detail_title_user_and_time) as DrawableTextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (bean.operatorSealTimes != null && bean.operatorSealTimes.isNotEmpty()) {
                    // Uses the same extra key as the approval history screen, but carries
                    // operatorSealTimes.
                    startActivity(Intent(mContext, HistoryStampRecordsActivity::class.java)
                            .putParcelableArrayListExtra("history_stamp_records",  bean.operatorSealTimes as java.util.ArrayList<out Parcelable?>?))
                } else {
                    ShowToast.shortTime("没有盖章记录")
                }
            }
        })
        //显示用户头像
        userImgs.add(bean.applicantUserAvatar)
        // Shows the default avatar drawable as the placeholder image.
        ImageUtil.loadImage(userImgs[0], findViewById<View>(R.id.scroll_img_user) as ImageView, R.drawable.iv_avatar_default)
        (findViewById<View>(R.id.scroll_img_user) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Wraps the single avatar URL as both original and thumbnail in a one-item list,
                // so PagerView opens at index 0.
                val files = ArrayList<LocalImageHelper.LocalFile>()
                val item = LocalImageHelper.LocalFile()
                item.originalUri = userImgs[0]
                item.thumbnailUri = userImgs[0]
                files.add(item)
                val intentPreview = Intent(mContext, PagerView::class.java)
                // The ArrayList is passed as Serializable, so LocalFile items must be serializable
                // for the extra.
                intentPreview.putExtra("FILE_LIST", files as Serializable?)
                intentPreview.putExtra("INDEX", 0)
                mContext.startActivity(intentPreview)
            }
        })
        //显示用印文件
        fileImgs.addAll(bean.docPics.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray())
        (findViewById<View>(R.id.scroll_img_file) as UrlImageScrollView).addFiles(fileImgs)
        //显示印鉴
        val sealPicStr: Array<String> =
            bean.sealPic.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The split drops trailing empty parts, so "a,b," gives ["a","b"] and an empty sealPic
        // gives no images; the loop copies the array into the list that addFiles takes.
        val sealPics = ArrayList<String>()
        for (iSealPic in sealPicStr) {
            sealPics.add(iSealPic)
        }
        (findViewById<View>(R.id.stamp_pics_scroll_view) as UrlImageScrollView).addFiles(sealPics)
    }

    /**
     * 获取盖章设备状态
     */
    private fun sendRequestToCheckIsUse(rowsBean: DetailBean, type: Int) {
        // GlobalData.USESEAL goes in the path and the device serial embenedSn goes in the query
        // string.
        val url = String.format(
            Locale.CHINA,
            "/api/v1/equip/status/%s?embenedSn=%s",
            GlobalData.USESEAL,
            rowsBean.embenedSn
        )
        // Unlike the other two requests, this check shows no progress dialog.
        getEnqueue(url, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String) {
                // The parsed status is kept in the field, and stamping proceeds only when
                // isAllowed is true; otherwise the server message is shown in a toast.
                deviceTypeBean = Gson().fromJson(json, DeviceTypeBean::class.java)
                if (deviceTypeBean != null && deviceTypeBean!!.isAllowed) {
                    clickToStamp(type)
                } else {
                    ShowToast.shortTime("889-${deviceTypeBean?.message}")
                }
            }

            override fun onFailed(reason: String) {
                ShowToast.shortTime("890-$reason")
            }
        })
    }

    //跳转用印页面
    private fun clickToStamp(type: Int) {
        // Type 0 leaves this screen after starting StampActivity; type 1 leaves it open.
        if (type == 0) {
            val intentToStamp = Intent(mContext, StampActivity::class.java)
            intentToStamp.putExtra("sealApplyId", bean!!.sealApplyId)
            intentToStamp.putExtra("macAddress", bean!!.sealEquipBlueToothMac)
            intentToStamp.putExtra("equipSn", bean!!.embenedSn)
            mContext.startActivity(intentToStamp)
            finish()
        } else {
            sendRequestToGetTimes(bean!!.sealApplyId)
        }
    }

    //校验用印授权后跳转限时用印页面
    private fun sendRequestToGetTimes(sealApplyId: String) {
        // The response body is not read; a successful call alone is taken as authority to open the
        // time-limited page.
        mProcessDialog.setTitle("正在获取用印信息").showNormal()
        val url = String.format(Locale.CHINA, "/api/v1/public/sealApply/authority/%s", sealApplyId)
        getEnqueue(url, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String) {
                mProcessDialog.dismiss()
                // Every extra comes from the detail bean, including the real start and end times
                // that set the stamping window.
                val intent = Intent(mContext, StampTimeLimitActivity::class.java)
                intent.putExtra("sealApplyId", bean!!.sealApplyId)
                intent.putExtra("macAddress", bean!!.sealEquipBlueToothMac)
                intent.putExtra("equipSn", bean!!.embenedSn)
                intent.putExtra("sealApplyStartTime", bean!!.applyStartTimeReal)
                intent.putExtra("sealApplyEndTime", bean!!.applyEndTimeReal)
                mContext.startActivity(intent)
            }

            override fun onFailed(reason: String) {
                // On failure the user stays on this screen, and the start button can be tapped
                // again.
                mProcessDialog.dismiss()
                ShowToast.shortTime("891-$reason")
            }
        })
    }
}
