/*
 * Loads one seal application's detail and shows it read-only. onCreate sets the layout, then
 * sendRequestToFetchInfo requests the record using the "sealApplyId" intent extra. On success it
 * parses the response with Gson into DetailBean, keeps the raw JSON in beanJson, and initStatus
 * fills every view from the bean. initStatus must run after setContentView because each step looks
 * views up with findViewById. The status string decides which time, reason and stamp-record rows
 * become visible, and click listeners set there capture the bean to open attachment,
 * approval-record, stamp-record and avatar screens.
 */
package cn.jaltevex.smartSealForHS10.activity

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
import cn.jaltevex.smartSealForHS10.utils.ImageUtil
import cn.jaltevex.smartSealForHS10.utils.LogUtil
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.view.AutoSplitTextView
import cn.jaltevex.smartSealForHS10.widget.AlignTextView
import cn.jaltevex.smartSealForHS10.widget.DrawableTextView
import com.google.gson.Gson
import java.util.ArrayList
import java.util.Locale

/**
 * 历史记录详情
 */
class HistoryDetailsActivity : TitleBarActivity() {
    /**
     * Holds the applicant avatar URL at index 0; the avatar click handler reads that same entry to
     * build its preview.
     */
    private val userList = ArrayList<String>()
    /**
     * Image URLs split from docPics, handed to the file strip; entries accumulate if initStatus
     * runs more than once.
     */
    private val fileList = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_details)
        setTitleBarText("历史记录详情")
        initData()
        // The request starts only after the layout is set, so the views that initStatus fills
        // already exist when the callback arrives.
        sendRequestToFetchInfo()
    }

    private fun initData() {

    }

    private val list=ArrayList<DetailBean.OperatorSealTimesEntity>()
    /**
     * Raw response text, kept so the attachment click can pass the whole record to
     * EnclosureListActivity as the "beanJson" extra without serialising the bean again.
     */
    private var beanJson=""
    private fun sendRequestToFetchInfo() {
        // The progress dialog stays up until the callback dismisses it on either the success or
        // the failure path.
        mProcessDialog.setTitle("正在获取详情").showNormal()
        // Builds the detail path from the intent extra; for an id of "123" the path is
        // "/api/v1/sealApply/detail/123".
        val url = String
            .format(Locale.CHINA, "/api/v1/sealApply/detail/%s", intent.getStringExtra("sealApplyId"))
        getEnqueue(url, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                val gson = Gson()
                // The dialog is dismissed before parsing, so rendering happens with no dialog
                // shown.
                val bean = gson.fromJson(json, DetailBean::class.java)
                // beanJson is assigned before initStatus installs the attachment click listener,
                // so that listener forwards the text of this response.
                beanJson=json.toString()
                initStatus(bean)
            }
            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                // The server reason is shown with the fixed prefix "860-", then the activity
                // finishes because there is nothing to display.
                ShowToast.shortTime("860-$reason")
                finish()
            }
        })
    }
    /**
     * Fills all fields from one parsed record. It only ever sets views to VISIBLE and never hides
     * them, so rows not chosen here keep the visibility from the layout.
     */
    private fun initStatus(bean:DetailBean) {
        // Only the exact string "0" counts as valid; any other value, null included, shows the
        // "换章失效" label.
        if(bean.isValid=="0"){
            findViewById<TextView>(R.id.tv_history_detail_is_valid).text="正常"
        }else{
            findViewById<TextView>(R.id.tv_history_detail_is_valid).text="换章失效"
        }
        findViewById<TextView>(R.id.tv_history_detail_user).text = bean.applicantUserName
        //绑定印章名称（申请时）
        findViewById<AutoSplitTextView>(R.id.tv_history_detail_seal_reg).text = bean.sealReg
        //绑定申请人（申请者）=applyOperator （申请时）
        findViewById<TextView>(R.id.tv_history_detail_apply_people).text = bean.applyOperator
        //绑定申请用印事由（申请时）applyReason 为空时只显示applyReasonType
        if (TextUtils.isEmpty(bean.applyReason) || bean.applyReason == null) {
            // Reached when applyReason is null or "", in which case only the reason type is shown.
            LogUtil.d("备注为空")
            findViewById<TextView>(R.id.tv_history_detail_apply_reason).text =bean.applyReasonType
        } else {
            // Joins type and reason with a colon; type "A" with reason "B" shows "A:B".
            findViewById<TextView>(R.id.tv_history_detail_apply_reason).text =
                "${bean.applyReasonType}:${bean.applyReason}"
        }
        //印章地址
        if (bean.geogPosition != null) {
            // A null position leaves the location view untouched rather than setting it to empty
            // text.
            findViewById<AutoSplitTextView>(R.id.tv_history_detail_seal_location).text =
                bean.geogPosition
        }
        //按申请类型显示：次数显示ll_apply_type_count和applyDate，
        // 时间显示ll_apply_type_time，开始applyStartTimeReal 结束applyEndTimeReal
        when (bean.applyType) {
            "COUNT_LIMIT" -> {
                // For count-limited applications only the apply date row is shown; the time-range
                // row is left as laid out.
                findViewById<LinearLayout>(R.id.ll_apply_type_count).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_apply_time).text = bean.applyDate
            }
            "TIME_LIMIT" -> {
                // For time-limited applications the real start and end times are shown; an
                // applyType matching neither case changes neither row.
                findViewById<LinearLayout>(R.id.ll_apply_type_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_apply_time_end).text = bean.applyEndTimeReal
                findViewById<TextView>(R.id.tv_apply_time_start).text = bean.applyStartTimeReal
            }
        }
        // Splits the comma list of seal image URLs and drops trailing empty pieces, so
        // "a.jpg,b.jpg," yields two entries and an empty string yields none.
        val  sealPic= bean.sealPic.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        val folderList= ArrayList<String>()
        for(pic in sealPic){
            folderList.add(pic)
        }
        // The stamp strip receives the URLs in server order.
        findViewById<UrlImageScrollView>(R.id.stamp_scroll_view).addFiles(folderList)
        //点击附件缩略图的点击事件
        findViewById<RelativeLayout>(R.id.rl_history_detail_enclosure_preview)
            .setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    // A null or empty attachment list only shows a toast; otherwise the attachment
                    // screen receives the raw JSON and "from" set to "0".
                    if (bean.attachList == null || bean.attachList.isEmpty()){
                        ShowToast.shortTime("未上传附件")
                    }else{
                        startActivity(Intent(mContext, EnclosureListActivity::class.java)
                            .putExtra("beanJson",beanJson).putExtra("from","0"))
                    }
                }
            })
        findViewById<DrawableTextView>(R.id.tv_history_detail_approval_history)
            .setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The audit records are sent as a parcelable list. This needs
                // sealApplyAuditRecordList to be an ArrayList of Parcelable items at runtime, or
                // the cast throws.
                if (bean.sealApplyAuditRecordList==null||bean.sealApplyAuditRecordList.isEmpty()){
                    ShowToast.shortTime("没有审阅记录")
                }else{
                    startActivity(Intent(mContext, HistoryApprovalRecordsActivity::class.java)
                        .putParcelableArrayListExtra("history_stamp_records",
                            bean.sealApplyAuditRecordList as ArrayList<out Parcelable>))
                }
            }
        })
        findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time)
            .setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    //显示盖章记录
                    if (bean.operatorSealTimes==null||bean.operatorSealTimes.isEmpty()){
                        // Same guard as the other buttons: a null or empty stamp-record list only
                        // shows a toast.
                        ShowToast.shortTime("没有盖章记录")
                    }else{
                        // operatorSealTimes must likewise be an ArrayList of Parcelable items for
                        // this cast to succeed; it is sent under the key "history_stamp_records".
                        startActivity(Intent(mContext, HistoryStampRecordsActivity::class.java)
                            .putParcelableArrayListExtra("history_stamp_records",
                                bean.operatorSealTimes as ArrayList<out Parcelable>))
                    }
                }
            })

        // The avatar URL is appended, so it sits at index 0 only on the first call; the loader
        // falls back to the default avatar drawable.
        userList.add(bean.applicantUserAvatar)
        ImageUtil.loadImage(userList[0], findViewById<ImageView>(R.id.user_scroll_view),
            R.drawable.iv_avatar_default)
        findViewById<ImageView>(R.id.user_scroll_view).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Wraps the single avatar URL as a LocalFile whose original and thumbnail are the
                // same URI, so PagerView opens a one-page gallery at index 0.
                val localList=ArrayList<LocalImageHelper.LocalFile>()
                val file = LocalImageHelper.LocalFile()
                file.originalUri = userList[0]
                file.thumbnailUri = userList[0]
                localList.add(file)
                val intent = Intent(mContext, PagerView::class.java)
                intent.putExtra("FILE_LIST", localList)
                intent.putExtra("INDEX", 0)
                mContext.startActivity(intent)
            }
        })

        //附件照片
        var attachList= bean.docPics.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
        // Fills fileList from docPics using the same split rule as the seal pictures.
        for(i in 0 until attachList.size){
            fileList.add(attachList[i])
        }
        findViewById<UrlImageScrollView>(R.id.file_scroll_view).addFiles(fileList)
        //审批状态
        //0   审批中
        //1   用印中       authTimeReal 授权时间
        //2   审批失败     authFailReason 失败原因
        //3   未审批过期   expireTimeReal 过期时间
        //4   审批后过期   expireTimeReal 过期时间
        //5   用印完成     authTimeReal 授权时间，有盖章记录
        //6   复审成功     authTimeReal 授权时间，有盖章记录
        //7   复审失败     reviewFailReason 失败原因，有盖章记录
        //8   补拍完成     authTimeReal 授权时间，有盖章记录
        //9   申请驳回     authFailReason 驳回原因
        //10  驳回过期     authFailReason 驳回原因
        when (bean.status) {
            "0","" -> {
                // An empty status is treated like "0" (under review) and shows only the state
                // label.
                findViewById<TextView>(R.id.tv_history_detail_state).text = "审批中"
                //审批中不显示任何东西
            }
            "1" -> {
                //申请通过
                findViewById<TextView>(R.id.tv_history_detail_state).text = "用印中"
                // Status "1" uses the authorize-time row to show the grant time.
                findViewById<LinearLayout>(R.id.ll_history_detail_authorize_time).visibility =
                    View.VISIBLE
                //授权时间（时间戳对应时间）
                findViewById<TextView>(R.id.tv_history_detail_authorize_time).text = bean.authTimeReal

            }
            "2" -> {
                // Status "2" shows both the reason title and the reason text, and fills the text
                // with authFailReason.
                findViewById<TextView>(R.id.tv_history_detail_state).text = "审批失败"
                //失败原因
                findViewById<TextView>(R.id.tv_history_detail_failed_reason_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).text = bean.authFailReason
            }
            "3" -> {
                //显示未审批过期
                findViewById<TextView>(R.id.tv_history_detail_state).text = "未审批过期"
                //过期时间
                findViewById<LinearLayout>(R.id.ll_history_detail_authorize_time).visibility = View.VISIBLE
                // Statuses 3 and 4 reuse the authorize-time row: the title is changed to an expiry
                // label and expireTimeReal is shown instead of the grant time.
                findViewById<AlignTextView>(R.id.tv_history_detail_authorize_time_title).setAlignText("过期时间:")
                findViewById<TextView>(R.id.tv_history_detail_authorize_time).text = bean.expireTimeReal
            }
            "4" -> {
                findViewById<TextView>(R.id.tv_history_detail_state).text = "审批后过期"
                //过期时间
                findViewById<LinearLayout>(R.id.ll_history_detail_authorize_time).visibility = View.VISIBLE
                findViewById<AlignTextView>(R.id.tv_history_detail_authorize_time_title).setAlignText("过期时间:")
                findViewById<TextView>(R.id.tv_history_detail_authorize_time).text = bean.expireTimeReal
            }
            "5","6" -> {
                //有授权审批时间authTimeReal，有盖章记录时显示盖章记录

                findViewById<LinearLayout>(R.id.ll_history_detail_authorize_time).visibility = View.VISIBLE
                //授权时间（时间戳对应时间）
                findViewById<TextView>(R.id.tv_history_detail_authorize_time).text = bean.authTimeReal
                // For 5 and 6, the stamp-record title and the device picture block are shown only
                // when operatorSealTimes has entries.
                if ( bean.operatorSealTimes != null&&bean.operatorSealTimes.isNotEmpty()) {
                    list.addAll(bean.operatorSealTimes)
                    findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_use_device_history_pic).visibility = View.VISIBLE
                }
                // The state label is chosen in a nested when because 5 and 6 share all other rows.
                when (bean.status) {
                    "5" ->
                        findViewById<TextView>(R.id.tv_history_detail_state).
                            text = "用印完成"
                    "6" ->
                        findViewById<TextView>(R.id.tv_history_detail_state).text = "复审成功"
                }
            }
            "7" -> {
                //复审失败：盖章记录、复审时间、复审结果reviewResultType、失败原因reviewFailReason
                findViewById<TextView>(R.id.tv_history_detail_state).text = "复审失败"
                // Status 7 always shows the stamp-record title and device pictures, unlike 5 and
                // 6, which first check for records.
                findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).visibility=View.VISIBLE
                list.addAll(bean.operatorSealTimes)
                findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).visibility=View.VISIBLE
                //复审时间（时间戳对应时间）
                findViewById<LinearLayout>(R.id.ll_history_detail_review_false_time).visibility =
                    View.VISIBLE
                // The review time comes from reviewcreatetimeReal.
                findViewById<TextView>(R.id.tv_history_detail_review_false_time).text =
                    bean.reviewcreatetimeReal
                // The review result reads "补拍" only when reviewResultType equals "RESHOOT"; any
                // other value, null included, reads "非法用印".
                findViewById<LinearLayout>(R.id.ll_history_detail_review_state).visibility = View.VISIBLE
                //复审结果 补拍或非法用印
                findViewById<AutoSplitTextView>(R.id.tv_history_detail_review_state).text =
                    if (TextUtils.equals(
                            bean.reviewResultType,
                            "RESHOOT"
                        )
                    ) "补拍" else "非法用印"
                findViewById<LinearLayout>(R.id.ll_use_device_history_pic).visibility = View.VISIBLE
                //失败原因
                findViewById<TextView>(R.id.tv_history_detail_failed_reason_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).visibility = View.VISIBLE
                // For status 7 the failure text is reviewFailReason, not authFailReason.
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).text = bean.reviewFailReason
            }
            "8" -> {
                //补拍完成
                findViewById<LinearLayout>(R.id.ll_use_device_history_pic).visibility = View.VISIBLE
                // Status 8 shows stamp records, device pictures and the grant time, combining the
                // rows used by statuses 1 and 5.
                findViewById<TextView>(R.id.tv_history_detail_state).text = "补拍完成"
                findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).visibility=View.VISIBLE
                list.addAll(bean.operatorSealTimes)
                findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).visibility=View.VISIBLE

                findViewById<LinearLayout>(R.id.ll_history_detail_authorize_time).visibility = View.VISIBLE
                //授权时间（时间戳对应时间）
                findViewById<TextView>(R.id.tv_history_detail_authorize_time).text = bean.authTimeReal
            }
            "9" -> {
                findViewById<TextView>(R.id.tv_history_detail_state).text = "申请驳回"
                //驳回原因
                findViewById<TextView>(R.id.tv_history_detail_failed_reason_title).visibility = View.VISIBLE
                // Statuses 9 and 10 reuse the failure-reason rows but give them the title "驳回原因";
                // both show authFailReason.
                findViewById<TextView>(R.id.tv_history_detail_failed_reason_title).text = "驳回原因"
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).text = bean.authFailReason
            }
            "10" -> {
                // A status other than "", "0" to "10" matches no branch and leaves the state label
                // as laid out.
                findViewById<TextView>(R.id.tv_history_detail_state).text = "驳回过期"
                findViewById<TextView>(R.id.tv_history_detail_failed_reason_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_failed_reason_title).text = "驳回原因"
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).text = bean.authFailReason
            }

        }
    }
}
