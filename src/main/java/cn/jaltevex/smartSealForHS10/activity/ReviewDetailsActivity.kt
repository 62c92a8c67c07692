/*
 * Shows the full record of one seal application under review, identified by the "sealApplyId"
 * intent extra. onCreate sets up the change-seal button and then sends two requests. The first
 * fetches the detail JSON, parses it into a DetailBean and fills the screen. The second posts to
 * the hasRead endpoint and ignores its outcome. Comma-separated picture strings in the bean are
 * split into lists that feed several UrlImageScrollView strips. Both detailBean and the raw JSON
 * are kept so that click handlers can use them later.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.pelveno.localalbum.common.LocalImageHelper
import cn.pelveno.localalbum.ui.PagerView
import cn.pelveno.localalbum.ui.UrlImageScrollView
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.bean.DetailBean
import cn.jaltevex.smartSealForHS10.utils.ImageUtil
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.view.AutoSplitTextView
import cn.jaltevex.smartSealForHS10.widget.DrawableTextView

import com.google.gson.Gson

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class ReviewDetailsActivity: TitleBarActivity() {
    private var detailBean: DetailBean? = null
    /**
     * Raw detail JSON, kept so the attachment screen can parse it again itself; it stays empty
     * until the fetch succeeds.
     */
    private var beanJson = ""
    private val userList = ArrayList<String>()//用户头像
    private val fileList = ArrayList<String>()//公文图片，应用文件
    private var picList = ArrayList<String>()//图片编码
    private var nameList = ArrayList<String>()//图片名字，列表和文件后缀名生成文件用

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_details)
        setTitleBarText("复审详情")
        initView()
        sendRequestToFetchInfo()
        // Both requests are queued at once, so the hasRead post does not wait for the detail fetch
        // to finish.
        sendRequestToMakeIllegalMark()
    }

    private fun initView() {
        // The change-seal button is hidden unless the caller passes state=false; a missing extra
        // defaults to hidden.
        val state = intent.getBooleanExtra("state", true)
        //不显示换章
        if (state) {
            findViewById<TextView>(R.id.tv_review_detail_start_upload).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_review_detail_start_upload).setOnClickListener {
            // Clicks before the detail has loaded are ignored, so the upload screen opens only for
            // a record that actually exists.
            if (detailBean == null) return@setOnClickListener
            startActivity(
                Intent(this, ReviewUploadActivity::class.java).putExtra(
                    "sealApplyId",
                    intent.getStringExtra("sealApplyId")
                )
            )
            // The screen closes after handing the same sealApplyId to the upload screen, so going
            // back skips this page.
            finish()
        }
    }

    /**
     * 获取详情信息
     */
    private fun sendRequestToFetchInfo() {
        mProcessDialog.setTitle("正在获取详情").showNormal()
        val s = String.format(Locale.CHINA,"/api/v1/sealApply/detail/%s",(intent.getStringExtra("sealApplyId")))
        getEnqueue(s,object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                detailBean = Gson().fromJson(json, DetailBean::class.java)
                // Concatenating with an empty string always yields a non-null String, even when
                // json is null.
                beanJson = "" + json
                setData(detailBean!!)
            }

            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                // On failure the reason is shown with the prefix "872-" and the screen closes,
                // because there is nothing to display.
                ShowToast.shortTime("872-$reason")
                finish()
            }

        })
    }

    private fun sendRequestToMakeIllegalMark(){
        val map = HashMap<String,String>()
        // Posts an empty JSON map to the hasRead path for this application; both callbacks are
        // empty, so a failure has no visible effect.
        postJsonEnqueue(String.format(Locale.CHINA,"/api/v1/sealApply/hasRead/%s",intent.getStringExtra("sealApplyId")),map,object :
            OkHttpUtil.NetCallBack{
            override fun onFailed(reason: String?) {
            }

            override fun onSucceed(json: String?) {
            }

        })
    }

    private fun setData(bean: DetailBean) {
        // Any isValid value other than "0" marks the seal as invalid and removes the change-seal
        // button, even if initView left it visible.
        if (bean.isValid == "0") findViewById<TextView>(R.id.tv_review_detail_is_valid).text =
            "正常" else {
            findViewById<TextView>(R.id.tv_review_detail_is_valid).text = "换章失效"
            //隐藏布局 不能点击
            findViewById<TextView>(R.id.tv_review_detail_start_upload).isClickable = false
            findViewById<TextView>(R.id.tv_review_detail_start_upload).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_review_detail_user_name).text = bean.applicantUserName
        findViewById<AutoSplitTextView>(R.id.tv_review_detail_seal_reg).text = bean.sealReg
        findViewById<TextView>(R.id.tv_review_detail_apply_date).text = bean.applyDate
        findViewById<TextView>(R.id.tv_review_detail_apply_people).text = bean.applyOperator
        findViewById<TextView>(R.id.tv_review_detail_failed_date).text = bean.reviewcreatetimeReal
        findViewById<TextView>(R.id.tv_review_detail_apply_reason).text =
            "${bean.applyReasonType}${if (TextUtils.isEmpty(bean.applyReason)) "" else ":" + bean.applyReason}"
        findViewById<TextView>(R.id.tv_review_detail_apply_time).text = bean.applyDate
        // When the position is null, the layout's default text is left as it is.
        if (bean.geogPosition != null)
            findViewById<AutoSplitTextView>(R.id.tv_review_detail_seal_location).text =
                bean.geogPosition
        findViewById<DrawableTextView>(R.id.tv_review_detail_approval_history).setOnClickListener {
            if (bean.sealApplyAuditRecordList != null && bean.sealApplyAuditRecordList.isNotEmpty()) {
                startActivity(
                    Intent(mContext, HistoryApprovalRecordsActivity::class.java).putParcelableArrayListExtra(
                        "history_stamp_records",
                        bean.sealApplyAuditRecordList as ArrayList<out Parcelable>
                    )
                )
            } else ShowToast.shortTime("没有审阅记录")
        }
        findViewById<RelativeLayout>(R.id.rl_review_detail_enclosure_preview).setOnClickListener {
            if (bean.attachList != null && bean.attachList.isNotEmpty()) startActivity(
                Intent(mContext, EnclosureListActivity::class.java).putExtra(
                    "beanJson", beanJson
                ).putExtra("from", "0")
            ) else ShowToast.shortTime("未上传附件")
        }

        //印章图片
        val sealPic = bean.sealPic
        // Trailing empty pieces are dropped, so "a,b," becomes [a, b]; empty pieces in the middle
        // are kept.
        val split = sealPic.split(",".toRegex()).dropLastWhile { it.isEmpty() }
        val l = arrayListOf<String>()
        for (str in split) {
            l.add(str)
        }
        findViewById<UrlImageScrollView>(R.id.sv_stamp_pics).addFiles(l)
        // The avatar is always read back from index 0, both for loading the image and for the
        // full-screen viewer.
        userList.add(bean.applicantUserAvatar)
        //用户头像
        ImageUtil.loadImage(
            userList[0], findViewById<ImageView>(
                R.id.iv_review_user_head
            ), R.drawable.iv_avatar_default
        )
        findViewById<ImageView>(R.id.iv_review_user_head).setOnClickListener {
            val list = ArrayList<LocalImageHelper.LocalFile>()
            val localFile = LocalImageHelper.LocalFile()
            localFile.originalUri = userList[0]
            localFile.thumbnailUri = userList[0]
            list.add(localFile)
            val intent1 = (Intent(mContext, PagerView::class.java))
            // The viewer receives a one-element list and opens at index 0.
            intent1.putExtra("FILE_LIST", list as Serializable?)
            intent1.putExtra("INDEX", 0)
            mContext.startActivity(intent1)
        }
        val docPics = bean.docPics
        val docpList = docPics.split(",".toRegex()).dropLastWhile { it.isEmpty() }
        for (str in docpList) {
            fileList.add(str)
        }
        //申请文件
        findViewById<UrlImageScrollView>(R.id.sv_review_apply_file).addFiles(fileList)
        //原因
        findViewById<TextView>(R.id.tv_review_detail_use_reason).text =
            bean.reviewFailReason
        val picsStr = bean.pics ?: ""
        // 切割 pics
        val split1 = picsStr.split("[,|]".toRegex()).dropLastWhile { it.isEmpty() }
        // An empty pics string splits to [""], and dropLastWhile empties that list, so both checks
        // lead to hiding the picture section.
        if (TextUtils.isEmpty(bean.pics) || split1.isEmpty()) {
            findViewById<TextView>(R.id.tv_review_detail_failed_pic_tips).visibility = View.GONE
            findViewById<UrlImageScrollView>(R.id.scroll_img_pic).visibility = View.GONE
        } else {
            var i = 0
            // Even indexes are picture encodings: for [p1, n1, p2, n2] this collects [p1, p2].
            while (i < split1.size) {
                val str = split1[i]
                picList.add(str)
                i += 2
            }
            var i1 = 1
            // Odd indexes are names: for the same list this collects [n1, n2]. An odd-length split
            // leaves one more picture than names.
            while (i1 < split1.size) {
                val str = split1[i1]
                nameList.add(str)
                i1 += 2
            }
            findViewById<UrlImageScrollView>(R.id.scroll_img_pic).apply {
                addFiles(picList, nameList)
            }

        }
    }

}
