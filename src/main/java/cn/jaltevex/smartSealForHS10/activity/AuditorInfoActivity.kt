/*
 * Shows the signed-in user's profile from values stored in SPUtil and lets the user edit the real
 * name, phone number and message switch in place. The reset button works as a two-state toggle
 * driven by isEdit. The first tap swaps the name TextView for an EditText, enables the switch and
 * makes the phone row open PhoneNumberCheckActivity. The second tap calls sendRequest. A checked
 * number comes back through onActivityResult into the phone TextView, which sendRequest then
 * reads. On success the screen returns to read-only and the fields from the server response are
 * written back to SPUtil, so the next visit shows them.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.adapter.AuditorInfoAuthorityAdapter
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.PhoneNumCheck
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.widget.DrawableTextView
import cn.jaltevex.smartSealForHS10.widget.ShSwitchView
import org.json.JSONException
import org.json.JSONObject

class AuditorInfoActivity : TitleBarActivity() {
    var adapter: AuditorInfoAuthorityAdapter? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * False means read-only and true means editing. The reset click handler branches on it, and
     * only a successful request sets it back to false.
     */
    var isEdit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleBarText("个人信息")
        setContentView(R.layout.activity_auditor_info)

        findViewById<DrawableTextView>(R.id.tv_auditor_device_list).setOnClickListener {
            startActivity(Intent(mContext, AuditorDeviceActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_auditor_info_username).text = SPUtil.getString("user_name")
        findViewById<TextView>(R.id.tv_auditor_info_realname).text = SPUtil.getString("real_name")
        findViewById<TextView>(R.id.tv_auditor_info_phone).text = SPUtil.getString("PHONE")
        linearLayoutManager = LinearLayoutManager(mContext)
        // The authority list is read once here, so the adapter holds whatever list was stored when
        // the activity was created.
        adapter = AuditorInfoAuthorityAdapter(mContext, SPUtil.getStrListValue(mContext, "user_authority"))
        findViewById<RecyclerView>(R.id.rv_auditor_authority).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_auditor_authority).adapter = adapter
        findViewById<TextView>(R.id.tv_auditor_info_role).text = SPUtil.getString("role_name")
        findViewById<ShSwitchView>(R.id.sw_auditor_info_isReceiveMessage).isEnabled = false
        // The switch shows on only when the stored value is exactly "1". It starts disabled so it
        // cannot be toggled outside edit mode.
        findViewById<ShSwitchView>(R.id.sw_auditor_info_isReceiveMessage).isOn = SPUtil.getString("receive_message").equals("1")

        findViewById<TextView>(R.id.tv_auditor_info_reset).setOnClickListener {
            if (isEdit) {
                sendRequest()
            } else {
                findViewById<TextView>(R.id.tv_auditor_info_reset).text = "确定"
                findViewById<EditText>(R.id.et_auditor_info_realname).visibility = View.VISIBLE
                // The EditText is seeded with the displayed name, so confirming without typing
                // resubmits the current name instead of an empty one.
                findViewById<EditText>(R.id.et_auditor_info_realname).setText(findViewById<TextView>(R.id.tv_auditor_info_realname).text)
                findViewById<ShSwitchView>(R.id.sw_auditor_info_isReceiveMessage).isEnabled = true
                findViewById<TextView>(R.id.tv_auditor_info_phone).setOnClickListener {
                    startActivityForResult(Intent(mContext, PhoneNumberCheckActivity::class.java), 1)
                }
                findViewById<TextView>(R.id.tv_auditor_info_realname).visibility = View.GONE
                isEdit = true
                findViewById<TextView>(R.id.tv_auditor_info_phone).isClickable = true
            }
        }
        findViewById<TextView>(R.id.tv_auditor_info_delete).setOnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the startActivityForResult call in the edit branch. Only result
        // code 1001 carries a number, and any other result leaves the phone text unchanged.
        if (requestCode == 1 && resultCode == 1001) {
            findViewById<TextView>(R.id.tv_auditor_info_phone).text = data!!.getStringExtra("phoneNumber")
        }
    }

    fun sendRequest() {
        val userId = SPUtil.getString("user_id")
        val params = HashMap<String, String>()
        params["userId"] = userId
        // The user name, department and avatar are always sent as empty strings; only the name,
        // phone and switch come from the form.
        params["userName"] = ""
        params["realName"] = findViewById<EditText>(R.id.et_auditor_info_realname).text.toString()
        params["phone"] = findViewById<TextView>(R.id.tv_auditor_info_phone).text.toString()
        params["department"] = ""
        params["avatar"] = ""
        // This uses the same "1"/"0" encoding that onCreate reads from "receive_message".
        params["receiveMsg"] = if (findViewById<ShSwitchView>(R.id.sw_auditor_info_isReceiveMessage).isOn) "1" else "0"

        // Validation runs before any network call. Returning here leaves edit mode active so the
        // user can correct the input and tap again.
        if (!PhoneNumCheck.isMobileNo(findViewById<TextView>(R.id.tv_auditor_info_phone).text.toString())) {
            ShowToast.shortTime("请输入正确的手机号")
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_auditor_info_realname).text.toString())) {
            ShowToast.shortTime("请输入真实姓名")
            return
        }
        postJsonEnqueue("/api/v1/user/personInfo", params, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String) {
                ShowToast.shortTime("修改个人信息成功")
                findViewById<TextView>(R.id.tv_auditor_info_reset).text = "编辑信息"
                findViewById<TextView>(R.id.tv_auditor_info_realname).visibility = View.VISIBLE
                // The edited name is copied into the display TextView before the EditText is
                // hidden.
                findViewById<TextView>(R.id.tv_auditor_info_realname).text = findViewById<EditText>(R.id.et_auditor_info_realname).text
                findViewById<EditText>(R.id.et_auditor_info_realname).visibility = View.GONE
                findViewById<EditText>(R.id.et_auditor_info_phone).visibility = View.GONE
                isEdit = false
                findViewById<TextView>(R.id.tv_auditor_info_phone).isClickable = false
                findViewById<ShSwitchView>(R.id.sw_auditor_info_isReceiveMessage).isEnabled = false

                var jsonObject: JSONObject? = null
                try {
                    jsonObject = JSONObject(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The stored values come from the response JSON, not from the form. optString
                // stores an empty string for any key the response lacks.
                SPUtil.setString("PHONE", jsonObject!!.optString("phone"))
                SPUtil.setString("real_name", jsonObject.optString("realName"))
                SPUtil.setString("receive_message", jsonObject.optString("receiveMsg"))
            }

            // isEdit stays true here, so the button keeps its confirm text and the next tap sends
            // again, while the phone row and the switch stay editable.
            override fun onFailed(reason: String) {
                ShowToast.shortTime("811-" + reason)
                findViewById<TextView>(R.id.tv_auditor_info_phone).isClickable = true
                findViewById<ShSwitchView>(R.id.sw_auditor_info_isReceiveMessage).isEnabled = true
            }

        })
    }
}
