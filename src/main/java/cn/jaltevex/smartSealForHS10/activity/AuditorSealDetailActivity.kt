/*
 * Shows the full audit detail of one seal application and lets the auditor move on to
 * first-instance review, re-review, the usage record, the approval history or the attachments.
 * onCreate sets the layout and registers the click listeners once. onResume calls sendRequest, so
 * the detail is fetched again every time the screen comes back into view, including on first show.
 * The JSON response is parsed with Gson into AuditorReviewDetailBean. Its flag strings are copied
 * into the fields, and views are then filled and shown or hidden by status, apply type, equipment
 * type and the current user's permissions. The listeners read sealApplyId from the launching
 * intent and beanJson from the last successful response.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.pelveno.localalbum.common.LocalImageHelper
import cn.pelveno.localalbum.ui.PagerView
import cn.pelveno.localalbum.ui.UrlImageScrollView
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.bean.AuditorReviewDetailBean
import cn.jaltevex.smartSealForHS10.constants.GlobalData
import cn.jaltevex.smartSealForHS10.utils.ImageUtil
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.view.AutoSplitTextView
import cn.jaltevex.smartSealForHS10.view.RoundImgView
import cn.jaltevex.smartSealForHS10.widget.DrawableTextView
import com.google.gson.Gson
import org.jetbrains.anko.textColor
import java.io.Serializable

/**
 * All screen state comes from the most recent successful response. Each refresh reassigns the
 * fields, so nothing here carries over from one server reply to the next except the labels that a
 * reply leaves unmatched.
 */
class AuditorSealDetailActivity : TitleBarActivity() {
    /**
     * Stays null until the first successful response. The avatar and history click listeners set
     * inside onSucceed read it when tapped, so they always see the latest parsed bean.
     */
    private var auditorReviewDetailBean: AuditorReviewDetailBean? = null
    /**
     * The flag fields from here through sealAfter are all overwritten in onSucceed before they are
     * read. A null or blank server value becomes "0", and for ascSnHub it becomes the empty
     * string.
     */
    private var autoPicture = "0"
    private var ascSnHub = ""
    private var preCheck = "0"
    private var rfidFlag = "0"         // 是否RFID  0-否 1-是
    private var batchFlag = "0"
    private var sealBefore = "0"
    private var sealIn = "0"
    private var sealAfter = "1"
    /**
     * Document picture URLs. The list is reused across refreshes and cleared before each refill,
     * so pictures never pile up.
     */
    private var files = ArrayList<String>()
    /**
     * URLs of the pictures attached to a failed re-review. It is handled the same way as files:
     * cleared and then refilled on every response.
     */
    private var failFiles = ArrayList<String>()
    /**
     * Stays at its previous value when the status code matches no branch of the status mapping in
     * onSucceed.
     */
    private var statusInfo = ""//取的枚举值
    private var dataStatus = ""//取的枚举值
    private var reviewResultType = ""//复审结果类型
    /**
     * The raw response text. It is forwarded unchanged to the enclosure preview screen, which
     * receives it under the extra "beanJson".
     */
    private var beanJson = ""
    /**
     * Only one-time setup happens here. Loading is left to onResume so that the same request also
     * runs after the user returns from a screen that may have changed this application's status.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auditor_seal_detail)
        setTitleBarText("用印详情")
        // Listeners are attached before any data exists. None of them depends on the response at
        // registration time, because each reads the intent or beanJson only when it is clicked.
        initListener()
        findViewById<TextView>(R.id.tv_auditor_detail_cancel).setOnClickListener { finish() }
    }

    /**
     * Fetches the detail for the sealApplyId extra of the launching intent and renders it. The
     * request path ends with that id, and all view updates happen inside the success callback.
     */
    private fun sendRequest() {
        val sealApplyId = intent.getStringExtra("sealApplyId")
        getEnqueue("/api/v1/sealCheck/sealCheckDetail/$sealApplyId", object :
            OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                // Every later step in this callback dereferences this result, so a response that
                // parses to nothing stops rendering at the first !! below.
                auditorReviewDetailBean = Gson().fromJson(json, AuditorReviewDetailBean::class.java)
                // Normalises each optional flag. For example, a batchFlag of null or "  " becomes
                // "0", while "1" is kept as "1". The rows and labels further down compare only
                // against "1" or "0".
                batchFlag = if (auditorReviewDetailBean!!.batchFlag.isNullOrBlank()) "0" else auditorReviewDetailBean!!.batchFlag
                rfidFlag = if (auditorReviewDetailBean!!.rfidFlag.isNullOrBlank()) "0" else auditorReviewDetailBean!!.rfidFlag
                preCheck = if (auditorReviewDetailBean!!.preCheck.isNullOrBlank()) "0" else auditorReviewDetailBean!!.preCheck
                ascSnHub = if (auditorReviewDetailBean!!.ascSnHub.isNullOrBlank()) "" else auditorReviewDetailBean!!.ascSnHub
                autoPicture = if (auditorReviewDetailBean!!.autoPhoto.isNullOrBlank()) "0" else auditorReviewDetailBean!!.autoPhoto
                sealBefore = if (auditorReviewDetailBean!!.photoPre.isNullOrBlank()) "0" else auditorReviewDetailBean!!.photoPre
                sealIn = if (auditorReviewDetailBean!!.photoIn.isNullOrBlank()) "0" else auditorReviewDetailBean!!.photoIn
                sealAfter = if (auditorReviewDetailBean!!.photoPost.isNullOrBlank()) "0" else auditorReviewDetailBean!!.photoPost
                // String interpolation keeps the exact text that was parsed, for the enclosure
                // preview launched from initListener.
                beanJson = "$json"
                // isButtonShow selects at most one action button. "0" shows first instance, "1"
                // shows review, and any other value, null included, hides both.
                if (auditorReviewDetailBean?.isButtonShow == "0") {
                    findViewById<TextView>(R.id.tv_auditor_first_instance).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_auditor_review).visibility = View.GONE
                } else if (auditorReviewDetailBean?.isButtonShow == "1") {
                    findViewById<TextView>(R.id.tv_auditor_first_instance).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_auditor_review).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_auditor_first_instance).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_auditor_review).visibility = View.GONE
                }

                // This permission check overrides the choice just made. Both buttons are hidden
                // when has_review_auth is not "1", a current taster is set and that taster is not
                // the stored user_id. For example, with no review auth, curTaster "u2" and user_id
                // "u1", neither button shows.
                if ("1" != SPUtil.getString("has_review_auth") && !TextUtils.isEmpty(auditorReviewDetailBean!!.curTaster) &&
                    !TextUtils.equals(SPUtil.getString("user_id"), auditorReviewDetailBean!!.curTaster)
                ) {
                    findViewById<TextView>(R.id.tv_auditor_first_instance).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_auditor_review).visibility = View.GONE
                }

                // Maps the numeric status to a display label. Integer.parseInt needs a decimal
                // string here. Codes outside 0 to 10 assign nothing, so statusInfo keeps its
                // earlier text.
                when (Integer.parseInt(auditorReviewDetailBean?.status)) {
                    0 -> statusInfo = "审核中"
                    1 -> statusInfo = "使用中"
                    2 -> statusInfo = "审核失败"
                    3 -> statusInfo = "未审核过期"
                    4 -> statusInfo = "审核成功后过期"
                    5 -> statusInfo = "用章完成"
                    6 -> statusInfo = "复审成功"
                    7 -> statusInfo = "复审失败"
                    8 -> statusInfo = "补拍完成驳回过期"
                    9 -> statusInfo = "驳回"
                    10 -> statusInfo = "驳回过期"
                }
                // Maps isValid to a data-status label in the same way. Values other than 0, 1 and
                // 2 leave dataStatus unchanged.
                when (Integer.parseInt(auditorReviewDetailBean?.isValid)) {
                    0 -> dataStatus = "正常"
                    1 -> dataStatus = "换章失效"
                    2 -> dataStatus = "解除注册失效"
                }
                // Anything other than exactly "ILLEGAL", null included, is shown with the reshoot
                // label.
                if (auditorReviewDetailBean?.reviewResultType == "ILLEGAL") {
                    reviewResultType = "非法"
                } else {
                    reviewResultType = "补拍"
                }
                findViewById<TextView>(R.id.tv_auditor_seal_detail_name).text = auditorReviewDetailBean?.applicantUserName
                ImageUtil.loadAvatarImage(
                    auditorReviewDetailBean?.applicantUserAvatar,
                    findViewById(R.id.riv_auditor_seal_detail_avatar),
                    R.drawable.iv_avatar_default)

                // Tapping the avatar opens PagerView with a one-item list. The avatar URL serves
                // as both the original and the thumbnail, and the list starts at index 0.
                findViewById<RoundImgView>(R.id.riv_auditor_seal_detail_avatar).setOnClickListener {
                    val value = ArrayList<LocalImageHelper.LocalFile>()
                    val localFile = LocalImageHelper.LocalFile()
                    localFile.originalUri = auditorReviewDetailBean?.applicantUserAvatar
                    localFile.thumbnailUri = auditorReviewDetailBean?.applicantUserAvatar
                    value.add(localFile)
                    var intent = Intent(mContext, PagerView::class.java)
                    intent.putExtra("FILE_LIST", value as Serializable)
                    intent.putExtra("INDEX", 0)
                    mContext.startActivity(intent)
                }


                findViewById<TextView>(R.id.tv_auditor_seal_detail_file_count).text = "${auditorReviewDetailBean?.docPicsCount}"
                // A null or empty audit record list gives a toast instead of opening the history
                // screen. Otherwise the list is passed as a Parcelable ArrayList under
                // "history_stamp_records".
                findViewById<DrawableTextView>(R.id.tv_auditor_seal_detail_approval_history).setOnClickListener {
                    if (auditorReviewDetailBean?.sealApplyAuditRecordList == null || auditorReviewDetailBean!!.sealApplyAuditRecordList.isEmpty()) {
                        ShowToast.shortTime("没有审阅记录")
                    } else {
                        startActivity(Intent(mContext, HistoryApprovalRecordsActivity::class.java).putParcelableArrayListExtra("history_stamp_records", auditorReviewDetailBean!!.sealApplyAuditRecordList as ArrayList<out Parcelable>))
                    }
                }
                findViewById<TextView>(R.id.tv_auditor_seal_detail_apply_time).text = auditorReviewDetailBean?.applyDate
                findViewById<TextView>(R.id.tv_auditor_seal_detail_residue_times).text = "${auditorReviewDetailBean?.remainTimes}"
                findViewById<TextView>(R.id.tv_auditor_seal_detail_apply_times).text = "${auditorReviewDetailBean?.applyTimes}"

                findViewById<TextView>(R.id.tv_auditor_seal_start_time).text = auditorReviewDetailBean?.applyStartTimeReal
                findViewById<TextView>(R.id.tv_auditor_seal_end_time).text = auditorReviewDetailBean?.applyEndTimeReal

                // Both the local list and the scroll view's own file list are cleared first.
                // Without this, every onResume would append the same pictures again.
                files.clear()
                findViewById<UrlImageScrollView>(R.id.isv_auditor_detail_picture).files.clear()
                // docPicList must be present in the response, because the !! throws on null. An
                // empty list simply leaves the picture strip empty.
                for (docPicList in auditorReviewDetailBean?.docPicList!!) {
                    files.add(docPicList)
                }
                findViewById<UrlImageScrollView>(R.id.isv_auditor_detail_picture).addFiles(files)
                findViewById<TextView>(R.id.tv_auditor_seal_detail_status).text = statusInfo
                findViewById<TextView>(R.id.tv_auditor_seal_detail_data_status).text = dataStatus
                findViewById<TextView>(R.id.tv_auditor_seal_detail_submit).text = auditorReviewDetailBean?.applyOperator
                // "COUNT_LIMIT" shows the count row and the count-limited label. Every other
                // applyType, null included, is treated as time-limited.
                if (auditorReviewDetailBean?.applyType == "COUNT_LIMIT") {
                    findViewById<LinearLayout>(R.id.lv_count_use_time).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_type).text = "限次"
                } else {
                    findViewById<LinearLayout>(R.id.lv_count_use_time).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_type).text = "限时"
                }
                // The flag is "是" only when flowCode starts with "!", and then the text turns red.
                // A blank or null flowCode, or any other prefix, gives "否".
                if (auditorReviewDetailBean?.flowCode.isNullOrBlank()) {
                    findViewById<TextView>(R.id.tv_auditor_seal_detail_clament_seal).text = "否"
                } else {
                    if (auditorReviewDetailBean?.flowCode!!.startsWith("!")) {
                        findViewById<TextView>(R.id.tv_auditor_seal_detail_clament_seal).text = "是"
                        findViewById<TextView>(R.id.tv_auditor_seal_detail_clament_seal).textColor = Color.RED
                    } else {
                        findViewById<TextView>(R.id.tv_auditor_seal_detail_clament_seal).text = "否"
                    }
                }
                // Only the exact string "1" counts as yes. Any other value, null included, shows
                // "否".
                if (auditorReviewDetailBean?.embedEquipOutFlag == "1") {
                    findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_need_take).text = "是"
                } else {
                    findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_need_take).text = "否"
                }
                // The location is written only when present, so a missing value leaves whatever
                // text the view already had.
                if (auditorReviewDetailBean?.geogPosition != null)
                    findViewById<AutoSplitTextView>(R.id.tv_auditor_seal_detail_location).text = auditorReviewDetailBean?.geogPosition
                findViewById<AutoSplitTextView>(R.id.tv_auditor_seal_detail_seal_name).text = auditorReviewDetailBean?.sealName
                findViewById<AutoSplitTextView>(R.id.tv_auditor_seal_detail_org).text = auditorReviewDetailBean?.sealOrg
                findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_reason).text = auditorReviewDetailBean?.applyReasonType
                findViewById<TextView>(R.id.tv_auditor_seal_detail_remark).text = auditorReviewDetailBean?.applyReason
                findViewById<TextView>(R.id.tv_auditor_seal_start_time).text = auditorReviewDetailBean?.applyStartTimeReal
                findViewById<TextView>(R.id.tv_auditor_seal_end_time).text = auditorReviewDetailBean?.applyEndTimeReal
                // The Elvis operator shows an empty string rather than null when no current taster
                // name is set.
                findViewById<TextView>(R.id.tv_auditor_seal_detail_first_instance_current).text = auditorReviewDetailBean?.curTasterName ?: ""
                findViewById<TextView>(R.id.tv_auditor_seal_detail_first_instance).text = auditorReviewDetailBean?.authOperator
                findViewById<TextView>(R.id.tv_auditor_seal_detail_first_instance_time).text = auditorReviewDetailBean?.authTimeReal
                findViewById<TextView>(R.id.tv_auditor_seal_detail_first_lose_reason).text = auditorReviewDetailBean?.authFailReason
                findViewById<TextView>(R.id.tv_auditor_seal_detail_review_operator).text = auditorReviewDetailBean?.reviewOperator
                findViewById<TextView>(R.id.tv_auditor_seal_detail_review_time).text = auditorReviewDetailBean?.reviewcreatetimeReal
                findViewById<TextView>(R.id.tv_auditor_seal_detail_review_lose_type).text = reviewResultType
                findViewById<TextView>(R.id.tv_auditor_seal_detail_reshoot_count).text = "${auditorReviewDetailBean?.picCount}"
                // Re-review failure pictures follow the same clear-then-refill order as the
                // document pictures. reviewFailPicsPath must be non-null because of the !!.
                failFiles.clear()
                findViewById<UrlImageScrollView>(R.id.sv_auditor_seal_detail_review_lose_pic).files.clear()
                for (data in auditorReviewDetailBean?.reviewFailPicsPath!!) {
                    failFiles.add(data)
                }
                findViewById<UrlImageScrollView>(R.id.sv_auditor_seal_detail_review_lose_pic).addFiles(failFiles)
                findViewById<TextView>(R.id.tv_auditor_seal_detail_review_lose_reason).text = auditorReviewDetailBean?.reviewFailReason
                // Shows exactly one of the two limit rows. It uses the same COUNT_LIMIT test as
                // the seal type label above.
                if (auditorReviewDetailBean?.applyType == "COUNT_LIMIT") {
                    findViewById<LinearLayout>(R.id.ll_limit_time).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_limit_times).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_limit_time).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_limit_times).visibility = View.GONE
                }
                // This ladder chooses the visible detail sections by raw status string. Status 0
                // and 3 hide first instance, first failure, usage record and review. Status 1 and
                // 4 show only first instance. Status 2, 9 and 10 add the first-failure section.
                if (auditorReviewDetailBean?.status == "0") {
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility = View.GONE
                } else if (auditorReviewDetailBean?.status == "1") {
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility = View.GONE
                } else if (auditorReviewDetailBean?.status == "2" || auditorReviewDetailBean?.status == "9" || auditorReviewDetailBean?.status == "10") {
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility = View.GONE
                } else if (auditorReviewDetailBean?.status == "3") {
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility = View.GONE
                } else if (auditorReviewDetailBean?.status == "4") {
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility = View.GONE
                } else if (auditorReviewDetailBean?.status == "5") {
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility = View.GONE
                    // For status 5 to 8, the usage record entry is visible only for count-limited
                    // applications, since it opens the review screen in record mode.
                    if (auditorReviewDetailBean?.applyType == "COUNT_LIMIT") {
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.GONE
                    }
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility = View.GONE
                } else if (auditorReviewDetailBean?.status == "6") {
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility = View.GONE
                    if (auditorReviewDetailBean?.applyType == "COUNT_LIMIT") {
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.GONE
                    }
                    // Status 6 shows the review result section and hides the reshoot section.
                    findViewById<LinearLayout>(R.id.ll_auditor_review_success).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_review_rePic).visibility = View.GONE
                } else if (auditorReviewDetailBean?.status == "7") {
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility = View.GONE
                    if (auditorReviewDetailBean?.applyType == "COUNT_LIMIT") {
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.GONE
                    }
                    findViewById<LinearLayout>(R.id.ll_auditor_review_success).visibility = View.VISIBLE
                    // For status 7 with an ILLEGAL result, the reshoot section stays visible, but
                    // its picture label, picture strip and reshoot count are hidden, so only the
                    // other review fields remain.
                    if (auditorReviewDetailBean?.reviewResultType == "ILLEGAL") {
                        findViewById<LinearLayout>(R.id.ll_auditor_review_rePic).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_auditor_review_lose_pic).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_auditor_review_lose_pic).visibility = View.GONE
                        findViewById<UrlImageScrollView>(R.id.sv_auditor_seal_detail_review_lose_pic).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_auditor_review_repic_count).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_auditor_review_rePic).visibility = View.VISIBLE
                    }
                } else if (auditorReviewDetailBean?.status == "8") {
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility = View.GONE
                    if (auditorReviewDetailBean?.applyType == "COUNT_LIMIT") {
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.GONE
                    }
                    findViewById<LinearLayout>(R.id.ll_auditor_review_success).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_review_rePic).visibility = View.VISIBLE
                } else if (auditorReviewDetailBean?.status == "9" || auditorReviewDetailBean?.status == "10") {
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility = View.GONE
                    if (auditorReviewDetailBean?.applyType == "COUNT_LIMIT") {
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility = View.GONE
                    }
                    findViewById<LinearLayout>(R.id.ll_auditor_review_success).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_review_rePic).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_auditor_review_lose_pic).visibility = View.GONE
                    findViewById<UrlImageScrollView>(R.id.sv_auditor_seal_detail_review_lose_pic).visibility = View.GONE
                }
                // These rows display the normalised photo flags. Only "1" gives "是", and since
                // blanks were mapped to "0" they show "否".
                findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_before).text = if (sealBefore == "1") "是" else "否"
                findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_middle).text = if (sealIn == "1") "是" else "否"
                findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_after).text = if (sealAfter == "1") "是" else "否"
                // && binds tighter than ||, so this means equipType "2" and (ascSnHub empty or
                // starting with "100"). For example, equipType "2" with ascSnHub "" and
                // embedEquipOutFlag "0" shows the RFID row.
                if (auditorReviewDetailBean?.equipType == "2" && ascSnHub.isEmpty() || auditorReviewDetailBean?.equipType == "2" && ascSnHub.startsWith(
                        "100") ) {
                    if (auditorReviewDetailBean?.embedEquipOutFlag == "0") {
                        findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_rfid).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_auditor_seal_detail_rfid).text = if (rfidFlag == "1") "是" else "否"
                    } else {
                        findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_rfid).visibility = View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_rfid).visibility = View.GONE
                }
                // The series row is hidden only when both equipType and embedEquipOutFlag are "0".
                // In every other case it shows "是" when batchFlag is "1".
                if (auditorReviewDetailBean?.equipType == "0" && auditorReviewDetailBean?.embedEquipOutFlag == "0") {
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_seires).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_seires).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_auditor_seal_detail_series).text = if (batchFlag == "1") "是" else "否"
                }
                // The OCR row needs all four of these: GlobalData.isPreCheck "1", equipType "2",
                // an ascSnHub starting with "300" and embedEquipOutFlag "0". It then shows "是"
                // only when the normalised preCheck is "1".
                if (GlobalData.isPreCheck == "1") {
                    if (auditorReviewDetailBean?.equipType == "2" && ascSnHub.startsWith("300")) {
                        if (auditorReviewDetailBean?.embedEquipOutFlag == "0") {
                            findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_ocr).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_auditor_seal_detail_ocr).text =
                                if(GlobalData.isPreCheck == "1" && preCheck=="1") "是" else "否"
                        } else {
                            findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_ocr).visibility = View.GONE
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_ocr).visibility = View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_ocr).visibility = View.GONE
                }
                // The auto-photo row appears only when embedEquipOutFlag is "1", the reverse of
                // the RFID and OCR rows, which require "0".
                if (auditorReviewDetailBean?.embedEquipOutFlag == "1") {
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_auto_photo).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_auditor_seal_detail_auto_photo).text = if (autoPicture == "1") "是" else "否"
                } else {
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_auto_photo).visibility = View.GONE
                }

            }

            // On failure only a toast is shown, prefixed with "8083-" and the reason. The views
            // keep whatever the previous successful response put there.
            override fun onFailed(reason: String?) {
                ShowToast.shortTime("8083-$reason")
            }
        })
    }

    /**
     * Wires four navigation paths. Every launched screen except the enclosure preview receives the
     * sealApplyId extra of this screen's intent, read at click time.
     */
    private fun initListener() {
        // The safe call registers a listener only if the view is found in the layout.
        findViewById<TextView>(R.id.tv_auditor_first_instance)?.let {
            it.setOnClickListener {
                startActivity(Intent(mContext, AuditorFirstInstanceActivity::class.java)
                    .putExtra("sealApplyId", intent.getStringExtra("sealApplyId")))
            }
        }
        findViewById<TextView>(R.id.tv_auditor_review)?.let {
            it.setOnClickListener {
                // Both this button and the usage record entry below open AuditorReviewActivity for
                // the same application. Only the "isButton" extra differs: true here and false for
                // the record entry.
                startActivity(Intent(mContext, AuditorReviewActivity::class.java).putExtra("isButton", true)
                    .putExtra("sealApplyId", intent.getStringExtra("sealApplyId")))
            }
        }
        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).setOnClickListener {
            startActivity(Intent(mContext, AuditorReviewActivity::class.java).putExtra("isButton", false)
                .putExtra("sealApplyId", intent.getStringExtra("sealApplyId")))
        }
        // The enclosure preview gets the stored response text instead of an id, plus "from" set to
        // "1". It therefore shows whatever the last successful response contained.
        findViewById<RelativeLayout>(R.id.rl_auditor_seal_detail_enclosure_preview).setOnClickListener {
            startActivity(Intent(mContext, cn.jaltevex.smartSealForHS10.activity.EnclosureListActivity::class.java)
                .putExtra("beanJson", beanJson)
                .putExtra("from", "1"))
        }
    }

    /**
     * The detail is refetched on every resume, not just once in onCreate. This way a decision made
     * in the first-instance or review screen is reflected as soon as the user comes back.
     */
    override fun onResume() {
        super.onResume()
        sendRequest()
    }
}
