/*
 * Lets an approver accept or reject one request, identified by the launching intent's
 * "tokeOutApplyId" extra, and posts the decision. The radio group listener keeps the status field
 * matched to the checked button and shows the reason box only for rejection. sendRequest reads
 * that field and the typed reason, checks the reason when refusing, and submits asynchronously.
 * Whatever the server replies, the screen closes afterward.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.utils.TextLengthWatch

class AuditorBossPcInstanceActivity : TitleBarActivity() {

    /**
     * Sent as the decision: "1" pairs with the ratify button and "2" with the refuse button. It
     * stays "1" until the group reports a change, so a submit with no button touched goes out as
     * "1".
     */
    private var status = "1"
    /**
     * Only assigned in sendRequest on the refuse path, so on the ratify path it is sent as the
     * empty string.
     */
    private var reason = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auditor_boss_pc_instance)
        setTitleBarText("章盾解锁审批")
        // Registered before any user input so that status follows every checked change.
        radioGroupListener()

        findViewById<TextView>(R.id.tv_auditor_boss_pc_instance_ok).setOnClickListener {
            sendRequest()
        }

        findViewById<TextView>(R.id.tv_auditor_boss_pc_instance_cancel).setOnClickListener {
            finish()
        }
        // LengthFilter caps input at 100 characters, so the counter below can reach 100 but never
        // exceed it.
        findViewById<EditText>(R.id.et_auditor_boss_pc_instance_refuse).filters = arrayOf(InputFilter.LengthFilter(100))
        findViewById<EditText>(R.id.et_auditor_boss_pc_instance_refuse).addTextChangedListener(TextLengthWatch(100))
        findViewById<EditText>(R.id.et_auditor_boss_pc_instance_refuse).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Shows the current length through the number_limit_100 resource format. For
                // example, 37 typed characters fill that template with 37.
                findViewById<TextView>(R.id.tv_auditor_boss_pc_instance_refuse_words_limnit).text =
                        String.format(getString(R.string.number_limit_100, s.toString().length))
                // Red signals the cap is reached; any shorter length, including 0, resets the
                // counter to black.
                if (s.toString().length == 100) {
                    findViewById<TextView>(R.id.tv_auditor_boss_pc_instance_refuse_words_limnit).setTextColor(Color.RED)
                } else {
                    findViewById<TextView>(R.id.tv_auditor_boss_pc_instance_refuse_words_limnit).setTextColor(Color.BLACK)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }


    private fun radioGroupListener() {
        findViewById<RadioGroup>(R.id.rg_auditor_boss_pc_instance_type).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_auditor_boss_pc_ratify -> {
                    // Hiding the box only changes visibility; any text already typed stays in the
                    // field.
                    findViewById<LinearLayout>(R.id.ll_auditor_boss_pc_refuse).visibility = View.GONE
                    status = "1"
                }
                R.id.rb_auditor_boss_pc_refuse -> {
                    findViewById<LinearLayout>(R.id.ll_auditor_boss_pc_refuse).visibility = View.VISIBLE
                    status = "2"
                }
            }
        }
    }

    fun sendRequest() {

        // The reason is only checked when refuse is selected; an empty refusal reason returns
        // before the dialog opens or anything is sent.
        if (!findViewById<RadioButton>(R.id.rb_auditor_boss_pc_ratify).isChecked) {
            if (findViewById<RadioButton>(R.id.rb_auditor_boss_pc_refuse).isChecked) {
                reason = findViewById<EditText>(R.id.et_auditor_boss_pc_instance_refuse).text.toString()
                if(TextUtils.isEmpty(reason)){
                    ShowToast.shortTime("请输入原因")
                    return
                }
            }
        }

        val map = HashMap<String, String>()
        map.put("tokeOutApplyId", intent.getStringExtra("tokeOutApplyId"))
        map.put("status", status)
        map.put("authorizationFailReason", reason)
        // Both callbacks dismiss this dialog, so it does not outlive the request.
        mProcessDialog.setTitle("正在审批").showNormal()

        // The call is enqueued; the callbacks run when it completes, and each one finishes the
        // activity.
        postJsonEnqueue("/api/v1/equip/takeout/approve", map, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("审批完成")
                finish()
            }

            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                // Here reason is the callback parameter, which shadows the field, so the failure
                // text from the network layer is shown.
                ShowToast.shortTime(reason)
                finish()
            }
        })
    }
}
