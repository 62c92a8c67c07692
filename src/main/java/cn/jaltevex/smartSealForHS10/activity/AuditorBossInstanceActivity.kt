/*
 * Screen where an approver accepts or refuses a boss-mode unlock request. The radio group sets
 * status to "1" for approval or "2" for refusal, and refusing reveals a reason field. That field
 * is capped at 100 characters and shows a live counter that turns red at the limit. The OK button
 * validates the input and posts bossId, status and reason in a single JSON request. On success or
 * failure, the progress dialog is closed, a toast is shown and the activity finishes; cancel
 * simply finishes.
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

class AuditorBossInstanceActivity : TitleBarActivity() {
    /**
     * Defaults to approval, so if the radio listener never fires, "1" is what gets sent.
     */
    private var status = "1"
    /**
     * Stays empty unless refuse is checked when sendRequest runs; only then is the field read.
     */
    private var reason = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleBarText("信印解锁审批")
        setContentView(R.layout.activity_auditor_boss_instance)
        radioGroupListener()
        findViewById<TextView>(R.id.tv_auditor_boss_instance_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendRequest()
            }

        })
        findViewById<TextView>(R.id.tv_auditor_boss_instance_cancel).setOnClickListener {
            finish()
        }
        // LengthFilter stops input at 100 characters, so the counter below can never exceed 100.
        findViewById<EditText>(R.id.et_auditor_boss_instance_refuse).filters = arrayOf(InputFilter.LengthFilter(100))
        findViewById<EditText>(R.id.et_auditor_boss_instance_refuse).addTextChangedListener(TextLengthWatch(100))
        findViewById<EditText>(R.id.et_auditor_boss_instance_refuse).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Shows the current length through the number_limit_100 string; for example,
                // typing 37 characters passes 37 as its argument.
                findViewById<TextView>(R.id.tv_auditor_boss_instance_refuse_words_limnit).text =
                    String.format(getString(R.string.number_limit_100, s.toString().length))
                // Because of the filter, exactly 100 means the limit is reached; deleting one
                // character turns the counter black again.
                if (s.toString().length == 100) {
                    findViewById<TextView>(R.id.tv_auditor_boss_instance_refuse_words_limnit).setTextColor(Color.RED)
                } else {
                    findViewById<TextView>(R.id.tv_auditor_boss_instance_refuse_words_limnit).setTextColor(Color.BLACK)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun radioGroupListener() {
        findViewById<RadioGroup>(R.id.rg_auditor_boss_instance_type).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Any other checked id leaves both the layout visibility and status unchanged.
                when (checkedId) {
                    R.id.rb_auditor_boss_ratify -> {
                        findViewById<LinearLayout>(R.id.ll_auditor_boss_refuse).visibility = View.GONE
                        status = "1"
                    }
                    R.id.rb_auditor_boss_refuse -> {
                        findViewById<LinearLayout>(R.id.ll_auditor_boss_refuse).visibility = View.VISIBLE
                        status = "2"
                    }
                }
            }

        })
    }

    fun sendRequest() {
        // A reason is required only when refuse is checked. With ratify checked, or with neither
        // button checked, the request goes out with the current status and no reason check.
        if (!findViewById<RadioButton>(R.id.rb_auditor_boss_ratify).isChecked) {
            if (findViewById<RadioButton>(R.id.rb_auditor_boss_refuse).isChecked) {
                reason = findViewById<EditText>(R.id.et_auditor_boss_instance_refuse).text.toString()
                // A refusal with an empty field shows a prompt and returns before any request is
                // sent.
                if (TextUtils.isEmpty(reason)) {
                    ShowToast.shortTime("请输入原因")
                    return
                }
            }
        }
        val body = HashMap<String, String>()
        body["bossId"] = intent.getStringExtra("bossId")
        body["status"] = status
        // On approval this is always the empty string, because reason is assigned only in the
        // refuse branch above.
        body["auditFailedReason"] = reason
        mProcessDialog.setTitle("正在审批").showNormal()
        postJsonEnqueue("/api/v1/equip/bossmode/approve", body, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("审批完成")
                finish()
            }

            // Failure also closes the screen, so the user cannot retry here; the toast shows
            // whatever reason text the callback passes.
            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime(reason)
                finish()
            }

        })
    }
}
