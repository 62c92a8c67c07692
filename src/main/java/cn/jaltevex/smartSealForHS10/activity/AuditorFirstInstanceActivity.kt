/*
 * Screen where an auditor decides on a seal application: it loads the application detail by id,
 * lets the user ratify, refuse, reject or forward to another auditor, adjusts the sealing options,
 * and posts the decision. The detail result goes through AuditorFirstInstanceHandler on the main
 * looper, which hides the options that cannot be chosen and lays out the option rows and switches
 * from the detail bean's flags. After that, the radio groups and switches keep rewriting row
 * visibility and switch states, and sendRequest reads the final switch states into the request. Two
 * child screens return values through onActivityResult: a forwarded auditor id, needed only when
 * forwarding, and a signature path, needed only when GlobalData.signature is "1".
 */
package cn.jaltevex.smartSealForHS10.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.bean.AuditorReviewDetailBean
import cn.jaltevex.smartSealForHS10.constants.GlobalData
import cn.jaltevex.smartSealForHS10.db.DbControl
import cn.jaltevex.smartSealForHS10.service.UploadImageService
import cn.jaltevex.smartSealForHS10.utils.LogUtil
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.utils.TextLengthWatch
import cn.jaltevex.smartSealForHS10.widget.ShSwitchView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_auditor_first_instance.*
import org.json.JSONObject

class AuditorFirstInstanceActivity : TitleBarActivity() {

    /**
     * Detail loaded in sendRequestGetHasHighLevel; it stays null until that request succeeds, and
     * the submit button, the take-out listener and the handler read it with !!.
     */
    var auditorReviewDetailBean: AuditorReviewDetailBean?=null

    companion object {
        /**
         * Request code for the auditor picker; onActivityResult matches on it to read the chosen
         * auditor's id and name.
         */
        private const val AUDITOR_APPROVAL = 1001
    }

    /**
     * Request code for SignActivity; a matching RESULT_OK stores the returned signPath.
     */
    private val SIGN_FLAG=3001

    /**
     * Filled from the sealApplyId extra in onCreate; sent as sealApplyId and passed to the auditor
     * picker.
     */
    private var applySealId:String=""//审核tid
    /**
     * These string flags use "1" for on and "0" for off, and the take-out listener reads them to
     * preset switches; with the defaults shown, only the post-seal switch starts on.
     */
    var batchFlag = "0"//批量标志
    var rfidFlag="0"//RFID标志
    var sealBefore="0"//施封前标志
    var sealIn="0"//施封中标志
    var sealAfter="1"//施封后标志
    var outFlag="0"//内置设备取出标志
    /**
     * is10Equip and is30Equip both require this to be "2", while "0" selects the single-use
     * layouts in the take-out listener.
     */
    var type="0"//申请类型 单次还是系列
    var preCheck="0"//预审标志
    /**
     * Set from the detail bean by handler message 3, before is10Equip and is30Equip test its
     * prefix.
     */
    var ascSnHub = ""
    var autoPicture="0"
    /**
     * Sent as both authFailReason and applyAuditRemark; sendRequest overwrites it only for refuse,
     * reject and forward, so ratify sends whatever value it already holds.
     */
    private var reason:String=""//审核理由
    /**
     * Status code kept in step with the decision radio group: "1" for ratify, "2" for refuse, "9"
     * for reject and "-1" for forwarding to a chosen auditor.
     */
    private var status:String="1"//审批状态
    /**
     * Set by the auditor picker result; it must be non-empty only when forwarding, and in every
     * other case it is sent as curTaster as it stands.
     */
    private var applySealApprovalId:String=""//审批人id
    /**
     * Path returned by SignActivity; it is required before submitting when GlobalData.signature is
     * "1", and after a successful post it is stored in the local database row.
     */
    private var signPath:String=""
    /**
     * The layout must be set before the synthetic view references are used, and the detail request
     * is fired right away so the handler can lay out the switches once it answers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleBarText("审批")
        setContentView(R.layout.activity_auditor_first_instance)
        applySealId = intent.getStringExtra("sealApplyId")
        radioGroupListener()
        sendRequestGetHasHighLevel()
        //手写签名
        tv_auditor_first_instance_sign.setOnClickListener {
            val intent = Intent(mContext,SignActivity::class.java)
            startActivityForResult(intent,SIGN_FLAG)
        }

        //审核功能
        tv_auditor_first_instance_ok.setOnClickListener {
            // Only a detail whose status is still "0" may be decided; any other value blocks
            // submission with a toast.
            if (auditorReviewDetailBean!!.status != "0") {
                ShowToast.shortTime("审批状态已改变，请检查审批状态")
            } else {
                // When GlobalData.signature is "1", a signature path must be present; otherwise
                // the request goes out without checking for one.
                if ("1" == GlobalData.signature) {
                    if (TextUtils.isEmpty(signPath)){
                        ShowToast.shortTime("未进行手写签名")
                    } else {
                        sendRequest()
                    }
                }else{
                    sendRequest()
                }
            }
        }

        tv_auditor_first_instance_cancel.setOnClickListener {
            finish()
        }
        // Each of the three reason fields is capped at 100 characters by the LengthFilter, and its
        // counter turns red only at exactly 100, so 99 characters stay black.
        et_auditor_first_instance_reject.filters= arrayOf<InputFilter>(LengthFilter(100))
        et_auditor_first_instance_reject.addTextChangedListener(TextLengthWatch(100))
        et_auditor_first_instance_reject.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                tv_auditor_first_instance_words_limnit.text =
                    String.format(getString(R.string.number_limit_100, s.toString().length))
                if (s.toString().length == 100) {
                    tv_auditor_first_instance_words_limnit.setTextColor(Color.RED)
                } else {
                    tv_auditor_first_instance_words_limnit.setTextColor(Color.BLACK)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })


        // Same cap and counter as the reject field, applied to the refuse reason.
        et_auditor_first_instance_refuse.filters= arrayOf<InputFilter>(LengthFilter(100))
        et_auditor_first_instance_refuse.addTextChangedListener(TextLengthWatch(100))
        et_auditor_first_instance_refuse.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                tv_auditor_instance_refuse_words_limnit.text =
                    String.format(getString(R.string.number_limit_100, s.toString().length))
                if (s.toString().length == 100) {
                    tv_auditor_instance_refuse_words_limnit.setTextColor(Color.RED)
                } else {
                    tv_auditor_instance_refuse_words_limnit.setTextColor(Color.BLACK)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })


        // Same pattern again, for the note sent when forwarding to another auditor.
        et_auditor_first_instance_approval.filters= arrayOf<InputFilter>(LengthFilter(100))
        et_auditor_first_instance_approval.addTextChangedListener(TextLengthWatch(100))
        et_auditor_first_instance_approval.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                tv_auditor_instance_approval_words_limnit.text =
                    String.format(getString(R.string.number_limit_100, s.toString().length))
                if (s.toString().length == 100) {
                    tv_auditor_instance_approval_words_limnit.setTextColor(Color.RED)
                } else {
                    tv_auditor_instance_approval_words_limnit.setTextColor(Color.BLACK)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Opens the auditor picker with this application id; the chosen auditor comes back in
        // onActivityResult under AUDITOR_APPROVAL.
        ll_auditor_approval_trailer.setOnClickListener{
            startActivityForResult(Intent(mContext, AuditorApprovalActivity::class.java)
                    .putExtra("which_auditor_apply_seal_id", applySealId), AUDITOR_APPROVAL)
        }

        // Batch mode excludes the pre-seal photo on the 10 variant when the device is left in
        // place: turning the series switch on hides the pre-seal row and clears it, and turning it
        // off only shows the row again, leaving its switch off.
        sw_auditor_series.setOnSwitchStateChangeListener {
            if (sw_auditor_series.isOn) {
                if (is10Equip()) {
                    if (rb_auditor_take_out_no.isChecked) {
                        ll_auditor_pic_before.visibility = View.GONE
                        sw_auditor_pic_before.isOn = false
                    }
                }
            } else {
                if (is10Equip()) {
                    if (rb_auditor_take_out_no.isChecked) {
                        ll_auditor_pic_before.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Automatic photos replace the post-seal photo row, which stays hidden while this switch
        // is on; the post-seal switch keeps its state and is still sent as photoPost.
        sw_auditor_auto_picture.setOnSwitchStateChangeListener {
            if (sw_auditor_auto_picture.isOn) {
                ll_auditor_pic_after.visibility = View.GONE
            } else {
                ll_auditor_pic_after.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Wires the two radio groups: the decision group shows the matching reason panel and sets
     * status, and the take-out group rebuilds which option rows are visible and what their
     * switches hold.
     */
    private fun radioGroupListener() {
        rg_auditor_instance_type.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_auditor_ratify -> {
                    LogUtil.d("---------按钮刷新ui")
                    ll_auditor_refuse.visibility = View.GONE
                    ll_auditor_reject.visibility = View.GONE
                    ll_auditor_approval.visibility = View.GONE
                    // Option rows stay visible for ratify and forward, while refuse and reject
                    // hide them; the switches are still sent either way.
                    ll_auditor_radion_buttons.visibility = View.VISIBLE
                    status = "1"
                }
                R.id.rb_auditor_refuse -> {
                    ll_auditor_refuse.visibility = View.VISIBLE
                    ll_auditor_reject.visibility = View.GONE
                    ll_auditor_approval.visibility = View.GONE
                    ll_auditor_radion_buttons.visibility = View.GONE
                    status = "2"
                }
                R.id.rb_auditor_reject -> {
                    ll_auditor_refuse.visibility = View.GONE
                    ll_auditor_reject.visibility = View.VISIBLE
                    ll_auditor_approval.visibility = View.GONE
                    ll_auditor_radion_buttons.visibility = View.GONE
                    status = "9"
                }
                R.id.rb_auditor_approval -> {
                    ll_auditor_refuse.visibility = View.GONE
                    ll_auditor_reject.visibility = View.GONE
                    ll_auditor_approval.visibility = View.VISIBLE
                    ll_auditor_radion_buttons.visibility = View.VISIBLE
                    status = "-1"
                }
            }
        }
        // The layouts chosen here depend on type and on is10Equip/is30Equip; for any other type,
        // only the auto-picture row changes.
        rg_auditor_take_out_type.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Device left in place: the auto-picture row is hidden, but its switch keeps its
                // state and is still sent as autoPhoto.
                R.id.rb_auditor_take_out_no -> {
                    ll_auditor_auto_picture.visibility=View.GONE
                    if (type == "0") {
                        ll_auditor_series.visibility = View.GONE
                        sw_auditor_series.isOn = false
                        ll_auditor_rfid.visibility = View.GONE
                        sw_auditor_rfid.isOn = false
                        ll_auditor_pic_before.visibility = View.GONE
                        ll_auditor_pic_middle.visibility = View.GONE
                        ll_auditor_pic_after.visibility = View.GONE
                        // Only "1" and "0" change a switch here; any other flag value leaves the
                        // switch untouched.
                        if (sealBefore == "1") {
                            sw_auditor_pic_before.isOn = true
                        } else if (sealBefore == "0") {
                            sw_auditor_pic_before.isOn = false
                        }
                        if (sealIn == "1") {
                            sw_auditor_pic_middle.isOn = true
                        } else if (sealIn == "0") {
                            sw_auditor_pic_middle.isOn = false
                        }
                        if (sealAfter == "1") {
                            sw_auditor_pic_after.isOn = true
                        } else if (sealAfter == "0") {
                            sw_auditor_pic_after.isOn = false
                        }
                    } else if (type == "2") {
                        // On the 10 variant every row is shown with its flag, and the OCR row
                        // appears only when GlobalData.isPreCheck is "1"; a bean batch flag of "1"
                        // then hides and clears the pre-seal row again.
                        if(is10Equip())
                        {
                            ll_auditor_series.visibility = View.VISIBLE
                            sw_auditor_series.isOn = batchFlag == "1"
                            ll_auditor_rfid.visibility = View.VISIBLE
                            sw_auditor_rfid.isOn = rfidFlag == "1"
                            ll_auditor_pic_before.visibility = View.VISIBLE
                            sw_auditor_pic_before.isOn = sealBefore == "1"
                            ll_auditor_pic_middle.visibility = View.VISIBLE
                            sw_auditor_pic_middle.isOn = sealIn == "1"
                            ll_auditor_pic_after.visibility = View.VISIBLE
                            sw_auditor_pic_after.isOn = sealAfter == "1"
                            if(GlobalData.isPreCheck=="1")
                            {
                                ll_auditor_ocr.visibility=View.VISIBLE
                                sw_auditor_ocr.isOn = preCheck=="1"
                            }
                            if(auditorReviewDetailBean!!.batchFlag=="1"){
                                ll_auditor_pic_before.visibility = View.GONE
                                sw_auditor_pic_before.isOn = false
                            }
                        }
                        else if(is30Equip())
                        {
                            // The 30 variant follows the same layout, except that the RFID row is
                            // hidden and its switch is forced off.
                            ll_auditor_series.visibility = View.VISIBLE
                            sw_auditor_series.isOn = batchFlag == "1"
                            ll_auditor_rfid.visibility = View.GONE
                            sw_auditor_rfid.isOn = false
                            ll_auditor_pic_before.visibility = View.VISIBLE
                            sw_auditor_pic_before.isOn = sealBefore == "1"
                            ll_auditor_pic_middle.visibility = View.VISIBLE
                            sw_auditor_pic_middle.isOn = sealIn == "1"
                            ll_auditor_pic_after.visibility = View.VISIBLE
                            sw_auditor_pic_after.isOn = sealAfter == "1"
                            if(GlobalData.isPreCheck=="1")
                            {
                                ll_auditor_ocr.visibility=View.VISIBLE
                                sw_auditor_ocr.isOn = preCheck=="1"
                            }
                        }
                    }
                }
                // Device taken out: the auto-picture row shows, and the RFID, pre-seal, mid-seal
                // and OCR rows are hidden with their switches forced off, so all of them are sent
                // as "0".
                R.id.rb_auditor_take_out_yes -> {
                    ll_auditor_auto_picture.visibility=View.VISIBLE
                    if (type == "0") {
                        ll_auditor_series.visibility = View.VISIBLE
                        sw_auditor_series.isOn = batchFlag == "1"
                        ll_auditor_rfid.visibility = View.GONE
                        sw_auditor_rfid.isOn = false
                        ll_auditor_pic_before.visibility = View.GONE
                        sw_auditor_pic_before.isOn = false
                        ll_auditor_pic_middle.visibility = View.GONE
                        sw_auditor_pic_middle.isOn = false
                        sw_auditor_pic_after.isOn = sealAfter == "1"
                        // Re-enables the post-seal switch, which handler message 3 disables for
                        // type "2".
                        sw_auditor_pic_after.isEnabled = true
                        ll_auditor_ocr.visibility = View.GONE
                        sw_auditor_ocr.isOn = false
                    } else if (type == "2") {
                        // If type is "2" but neither variant matches, this branch changes nothing
                        // beyond the auto-picture row.
                        if (is10Equip() || is30Equip()) {
                            ll_auditor_series.visibility = View.VISIBLE
                            sw_auditor_series.isOn = batchFlag == "1"
                            ll_auditor_rfid.visibility = View.GONE
                            sw_auditor_rfid.isOn = false
                            ll_auditor_pic_before.visibility = View.GONE
                            sw_auditor_pic_before.isOn = false
                            ll_auditor_pic_middle.visibility = View.GONE
                            sw_auditor_pic_middle.isOn = false
                            sw_auditor_pic_after.isOn = sealAfter == "1"
                            ll_auditor_ocr.visibility = View.GONE
                            sw_auditor_ocr.isOn = false
                        }
                    }

                }
            }
        }
    }

    //刷新按钮
    fun refreshBtns() {
        // Resets every option row to visible with all switches off, except post-seal, which is
        // turned on and enabled.
        ll_auditor_series.visibility = View.VISIBLE
        sw_auditor_series.isOn = false
        ll_auditor_rfid.visibility = View.VISIBLE
        sw_auditor_rfid.isOn = false
        ll_auditor_pic_before.visibility = View.VISIBLE
        sw_auditor_pic_before.isOn = false
        ll_auditor_pic_middle.visibility = View.VISIBLE
        sw_auditor_pic_middle.isOn = false
        ll_auditor_pic_after.visibility = View.VISIBLE
        sw_auditor_pic_after.isOn = true
        sw_auditor_pic_after.isEnabled = true
    }

    /**
     * Bound to the main looper, so the layout work queued from the detail callback runs on the UI
     * thread; message 1 or 2 hides the options that cannot be chosen, and message 3 copies the
     * bean's flags and lays out the rows and switches from them.
     */
    private val detailHandler = AuditorFirstInstanceHandler(this, Looper.getMainLooper())

    /**
     * Bound to the main looper, so the layout work queued from the detail callback runs on the UI
     * thread; message 1 or 2 closes the screen, and message 3 lays out the switches from the bean.
     * The detail callback sends to detailHandler, so nothing sends here.
     */
    private val handler=object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages are handled in the order they were sent, so even after 1 or 2 has called
            // finish, message 3 is still handled.
            when (msg.what) {
                1 -> {
                    Toast.makeText(mContext, "暂无下一级审核人,请检查权限", Toast.LENGTH_SHORT).show()
                    finish()
                }
                2 -> {
                    Toast.makeText(mContext, "未获取到终审人,请检查权限", Toast.LENGTH_SHORT).show()
                    finish()
                }
                3->{
                    //单次
                    if ("0"==auditorReviewDetailBean?.equipType)
                    {
                        // Single-use application: all option rows are hidden, and only the
                        // auto-picture switch is preset from the bean.
                        ll_auditor_series.visibility=View.GONE
                        ll_auditor_rfid.visibility=View.GONE
                        ll_auditor_pic_before.visibility=View.GONE
                        ll_auditor_pic_middle.visibility=View.GONE
                        ll_auditor_pic_after.visibility=View.GONE
                        sw_auditor_auto_picture.isOn = auditorReviewDetailBean!!.autoPhoto=="1"
                    }
                    else if ("2"==auditorReviewDetailBean!!.equipType)
                    {
                        // For type "2", every row is first shown from the bean flags and the
                        // post-seal switch is locked; the variant branches below then refine this.
                        ll_auditor_series.visibility=View.VISIBLE
                        sw_auditor_series.isOn = auditorReviewDetailBean!!.batchFlag == "1"
                        ll_auditor_rfid.visibility=View.VISIBLE
                        sw_auditor_rfid.isOn=auditorReviewDetailBean!!.rfidFlag == "1"
                        ll_auditor_pic_before.visibility=View.VISIBLE
                        sw_auditor_pic_before.isOn=auditorReviewDetailBean!!.photoPre=="1"
                        ll_auditor_pic_middle.visibility=View.VISIBLE
                        sw_auditor_pic_middle.isOn=auditorReviewDetailBean!!.photoIn=="1"
                        ll_auditor_pic_after.visibility=View.VISIBLE
                        sw_auditor_pic_after.isOn=auditorReviewDetailBean!!.photoPost=="1"
                        sw_auditor_pic_after.isEnabled=false
                        // Must be assigned before is10Equip and is30Equip run, since both test its
                        // prefix.
                        ascSnHub = auditorReviewDetailBean!!.ascSnHub
                        if(is10Equip())
                        {
                            ll_auditor_series.visibility=View.VISIBLE
                            sw_auditor_series.isOn = auditorReviewDetailBean!!.batchFlag == "1"
                            ll_auditor_rfid.visibility=View.VISIBLE
                            sw_auditor_rfid.isOn=auditorReviewDetailBean!!.rfidFlag == "1"
                            ll_auditor_pic_before.visibility=View.VISIBLE
                            sw_auditor_pic_before.isOn=auditorReviewDetailBean!!.photoPre=="1"
                            ll_auditor_pic_middle.visibility=View.VISIBLE
                            sw_auditor_pic_middle.isOn=auditorReviewDetailBean!!.photoIn=="1"
                            ll_auditor_pic_after.visibility=View.VISIBLE
                            sw_auditor_pic_after.isOn=auditorReviewDetailBean!!.photoPost=="1"

                            if(GlobalData.isPreCheck=="1")
                            {
                                ll_auditor_ocr.visibility=View.VISIBLE
                                sw_auditor_ocr.isOn=auditorReviewDetailBean!!.preCheck=="1"
                            }

                            // On the 10 variant, batch applications never keep a pre-seal photo:
                            // the row is hidden and the switch cleared, the same rule the series
                            // switch listener applies.
                            if(auditorReviewDetailBean!!.batchFlag=="1"){
                                ll_auditor_pic_before.visibility = View.GONE
                                sw_auditor_pic_before.isOn = false
                            }
                        }
                        else if(is30Equip())
                        {
                            ll_auditor_series.visibility=View.VISIBLE
                            sw_auditor_series.isOn = auditorReviewDetailBean!!.batchFlag == "1"
                            // The 30 variant has no RFID row, so the switch is forced off and RFID
                            // is sent as "0".
                            ll_auditor_rfid.visibility=View.GONE
                            sw_auditor_rfid.isOn=false
                            ll_auditor_pic_before.visibility=View.VISIBLE
                            sw_auditor_pic_before.isOn=auditorReviewDetailBean!!.photoPre=="1"
                            ll_auditor_pic_middle.visibility=View.VISIBLE
                            sw_auditor_pic_middle.isOn=auditorReviewDetailBean!!.photoIn=="1"
                            ll_auditor_pic_after.visibility=View.VISIBLE
                            sw_auditor_pic_after.isOn=auditorReviewDetailBean!!.photoPost=="1"

                            if(GlobalData.isPreCheck=="1")
                            {
                                ll_auditor_ocr.visibility=View.VISIBLE
                                sw_auditor_ocr.isOn=auditorReviewDetailBean!!.preCheck=="1"
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the detail for the sealApplyId extra, parses it with Gson, then queues handler
     * messages: 1 when hasHighLevel is "0", 2 when finalCheckAuthFlag is "0", and always 3 after
     * them.
     */
    private fun sendRequestGetHasHighLevel() {
        val applySealId = intent.getStringExtra("sealApplyId")
        getEnqueue("/api/v1/sealCheck/sealCheckDetail/$applySealId", object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                auditorReviewDetailBean = Gson().fromJson(json, AuditorReviewDetailBean::class.java)
                if ("0" == auditorReviewDetailBean?.hasHighLevel) detailHandler.sendEmptyMessage(1)

                if ("0" == auditorReviewDetailBean?.finalCheckAuthFlag) detailHandler.sendEmptyMessage(2)
                detailHandler.sendEmptyMessage(3)
            }

            override fun onFailed(reason: String?) {
                // On failure this only shows a toast with the reason; the bean stays null and no
                // handler message is sent.
                ShowToast.shortTime("8074-$reason")
            }
        })
    }

    //审批接口
    fun sendRequest()
    {
        // Collects the reason text for the chosen decision; forwarding without a chosen auditor
        // stops here with a toast, and nothing is sent.
        when {
            rb_auditor_ratify.isChecked ->//同意
            {
            }
            rb_auditor_refuse.isChecked -> reason = et_auditor_first_instance_refuse.text.toString()
            rb_auditor_reject.isChecked -> reason = et_auditor_first_instance_reject.text.toString()
            rb_auditor_approval.isChecked -> {
                reason = et_auditor_first_instance_approval.text.toString()
                if (TextUtils.isEmpty(applySealApprovalId)) {
                    ShowToast.shortTime("请选择审核人")
                    return
                }
            }
        }
        // Every switch is reported as "1" or "0" from its current state, hidden rows included, so
        // a hidden row is sent as "0" only if the layout code cleared its switch.
        val params = HashMap<String, String>()
        params["sealApplyId"] = applySealId
        params["status"] = status
        params["authFailReason"]=reason
        params["curTaster"] = applySealApprovalId
        params["applyAuditRemark"] = reason
        params["rfidFlag"] = if(sw_auditor_rfid.isOn) "1" else "0"
        params["batchFlag"] = if(sw_auditor_series.isOn) "1" else "0"
        params["photoPre"] = if(sw_auditor_pic_before.isOn) "1" else "0"
        params["photoIn"] = if(sw_auditor_pic_middle.isOn) "1" else "0"
        params["photoPost"] = if(sw_auditor_pic_after.isOn) "1" else "0"
        params["preCheck"] = if(sw_auditor_ocr.isOn) "1" else "0"
        // Take-out-no maps to "0"; take-out-yes, or neither button checked, maps to "1".
        params["embedEquipOutFlag"] = if(rb_auditor_take_out_no.isChecked) "0" else "1"
        params["autoPhoto"] = if(sw_auditor_auto_picture.isOn) "1" else "0"
        // The progress dialog is shown before the post and dismissed in both callbacks.
        mProcessDialog.setTitle("正在审批").showNormal()


        postJsonEnqueue("/api/v1/sealCheck/firstCheck", params, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                // The recordId from the response keys a local row holding the user id and
                // signature path, and that row is written before UploadImageService is started.
                val recordId=JSONObject(json).optString("recordId")
                DbControl.getInstance().insertData("10",recordId,SPUtil.getString("user_id"),"0",signPath)
                startService(Intent(this@AuditorFirstInstanceActivity.mContext,UploadImageService::class.java))
                ShowToast.shortTime("审批完成")
                finish()
            }

            // A failure also closes the screen after the toast, so trying again means reopening
            // it.
            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("810-$reason")
                finish()
            }
        })
    }
    /**
     * Results from both child screens count only with RESULT_OK and non-null data; a cancel leaves
     * the stored auditor id and signature path unchanged.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AUDITOR_APPROVAL && resultCode== Activity.RESULT_OK) {
            if (data != null) {
                applySealApprovalId = data.getStringExtra("which_auditor_approval_id")
                val trailerName = data.getStringExtra("which_auditor_approval_name")
                tv_auditor_approval.text =trailerName
                LogUtil.d("选择审核人 $applySealApprovalId $trailerName")
            }
        }
        else if(requestCode==SIGN_FLAG && resultCode== Activity.RESULT_OK){
            if(data!=null){
                signPath=data.getStringExtra("signPath")
                LogUtil.d("-----------签名路径:"+signPath)
            }
        }
    }

    /**
     * True only for type "2" with a serial starting with "300"; for example, "300123" with type
     * "2" gives true.
     */
    fun is30Equip():Boolean
    {
        return ascSnHub.startsWith("300")&&type=="2"
    }
    /**
     * True for type "2" with a serial starting with "100" or with an empty serial, so a type "2"
     * detail with no serial counts as the 10 variant: "" gives true, while "300123" gives false.
     */
    fun is10Equip():Boolean
    {
        return (ascSnHub.startsWith("100")&&type=="2")||(ascSnHub.isEmpty()&&type=="2")
    }
  /**
   * Only forwards to the superclass, with no handling of its own.
   */
  override fun onConfigurationChanged(newConfig: Configuration?) {
      super.onConfigurationChanged(newConfig)
    }

}
