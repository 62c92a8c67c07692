/*
 * Lets an approver accept or reject one request, identified by the intent's "replaceSealApplyId"
 * extra, and posts the decision. Checking a radio button sets the status field and toggles the
 * reason box. sendRequest validates a refusal reason and submits status and reason together. Both
 * the success and the failure callback close the screen, so one submission is the last action
 * here.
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

class AuditorChangeInstanceActivity : TitleBarActivity() {

    /**
     * Holds "1" while ratify is checked and "2" while refuse is checked. Its default of "1" is
     * what gets sent if no button was ever changed.
     */
    private var status = "1"
    /**
     * Stays empty unless a refusal is submitted, so approvals send an empty checkedFailReason.
     */
    private var reason = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleBarText("换章审批")
        setContentView(R.layout.activity_auditor_change_instance)
        // Wiring the listener here means status is current before either button can be pressed.
        radioGroupListener()

        findViewById<TextView>(R.id.tv_auditor_change_instance_ok).setOnClickListener {
           sendRequest()
        }

        findViewById<TextView>(R.id.tv_auditor_change_instance_cancel).setOnClickListener {
            finish()
        }

        // The filter stops input at 100 characters, so the watchers below never see a longer text.
        findViewById<EditText>(R.id.et_auditor_change_instance_refuse).filters = arrayOf(InputFilter.LengthFilter(100))
        findViewById<EditText>(R.id.et_auditor_change_instance_refuse).addTextChangedListener(TextLengthWatch(100))
        findViewById<EditText>(R.id.et_auditor_change_instance_refuse).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Updates the counter on every edit using number_limit_100; deleting everything
                // shows it filled with 0.
                findViewById<TextView>(R.id.tv_auditor_change_instance_refuse_words_limnit).text =
                        String.format(getString(R.string.number_limit_100, s.toString().length))
                // The counter turns red only at exactly 100, the cap set by the filter; below that
                // it is black.
                if (s.toString().length == 100) {
                    findViewById<TextView>(R.id.tv_auditor_change_instance_refuse_words_limnit).setTextColor(Color.RED)
                } else {
                    findViewById<TextView>(R.id.tv_auditor_change_instance_refuse_words_limnit).setTextColor(Color.BLACK)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }


    private fun radioGroupListener() {
        findViewById<RadioGroup>(R.id.rg_auditor_change_instance_type).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_auditor_change_ratify -> {
                    findViewById<LinearLayout>(R.id.ll_auditor_change_refuse).visibility = View.GONE
                    status = "1"
                }
                R.id.rb_auditor_change_refuse -> {
                    // Showing the box makes the reason field reachable only in the refuse case.
                    findViewById<LinearLayout>(R.id.ll_auditor_change_refuse).visibility = View.VISIBLE
                    status = "2"
                }
            }
        }
    }


    fun sendRequest() {

        // A refusal with a blank reason shows a toast and returns, leaving the screen open for
        // correction.
        if (!findViewById<RadioButton>(R.id.rb_auditor_change_ratify).isChecked) {
            if (findViewById<RadioButton>(R.id.rb_auditor_change_refuse).isChecked) {
                reason = findViewById<EditText>(R.id.et_auditor_change_instance_refuse).text.toString()
                if(TextUtils.isEmpty(reason)){
                    ShowToast.shortTime("请输入原因")
                    return
                }
            }
        }

        val map = HashMap<String, String>()
        map.put("replaceSealApplyId", intent.getStringExtra("replaceSealApplyId"))
        map.put("status", status)
        map.put("checkedFailReason", reason)
        // The dialog is shown only after validation passes and is dismissed in either callback.
        mProcessDialog.setTitle("正在审批").showNormal()

        postJsonEnqueue("/api/v1/equip/replace/approve", map, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("审批完成")
                finish()
            }

            // The parameter shadows the reason field, so the toast shows the message passed in by
            // the network layer.
            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime(reason)
                finish()
            }
        })
    }
}
