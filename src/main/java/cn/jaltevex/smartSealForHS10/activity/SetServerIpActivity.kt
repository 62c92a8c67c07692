/*
 * Lets the user choose between a private server and a public cloud, enter the matching address or
 * tenant number, and save the choice before returning to the caller. onCreate reads the stored
 * server type, then initView fills the fields from SPUtil and UrlConstants. It also wires the
 * edit, confirm, cancel and consent handlers, and installs the radio group listener that rebuilds
 * the form when the type changes. The mutable serverType field is shared by all these handlers and
 * decides which branch the confirm button follows. Confirming saves through SmartSeal.changeIp and
 * SPUtil, sets RESULT_OK with the value under the "ip" extra, and finishes.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.application.SmartSeal
import cn.jaltevex.smartSealForHS10.constants.UrlConstants
import cn.jaltevex.smartSealForHS10.utils.LogUtil
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast

import org.jetbrains.anko.textColor

@Suppress("SameParameterValue", "DEPRECATION")
class SetServerIpActivity : AppCompatActivity() {
    /**
     * URL scheme prefixes checked case-insensitively when a private server address is confirmed;
     * an address starting with neither gets PREFIX_HTTP prepended.
     */
    companion object {
        val PREFIX_HTTP = "http://"
        val PREFIX_HTTPS = "https://"
    }

    /**
     * Current mode, either "private" or "public". onCreate loads it from the "server_type"
     * preference and the radio group changes it, but only a successful confirm writes it back. Any
     * other value matches no branch in initView or in the confirm handler.
     */
    var serverType: String = "private"

    /**
     * Set in onCreate before initView runs, because the clickable consent spans are built from it.
     */
    var context: Context? = null
    //初始化控件
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_server_ip)
        context = this
        // An empty or missing stored type falls back to "private", so a first launch opens in
        // private mode.
        serverType = if (TextUtils.isEmpty(SPUtil.getString("server_type")))
            "private"
        else
            SPUtil.getString("server_type")
        LogUtil.d("服务器:" + SPUtil.getString("server_type"))
        LogUtil.d("IPADDRESS:" + SPUtil.getString("ip_address"))
        initView()
        // Restores the consent box from the persisted "user_agree" flag; after that, the toggle
        // handler in initView keeps the view and the preference in step.
        if (SPUtil.getBoolean("user_agree", false))
           findViewById<ImageView>(R.id.im_set_server_agree).isSelected = true
    }

    /**
     * Clickable span that draws its text in R.color.blue1 and opens SecretActivity.
     * updateDrawState only sets the color and does not call super, so the default link underline
     * is not applied.
     */
    private class TextClick(val context:Context):ClickableSpan(){
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(context, R.color.blue1)
        }
        override fun onClick(view: View) {
            val intent = Intent(context, SecretActivity::class.java)
            ContextCompat.startActivity(context, intent, null)
        }
    }

    /**
     * Same styling as TextClick, but a tap opens AgreementActivity instead.
     */
    private class TextClick2(val context:Context):ClickableSpan(){
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(context, R.color.blue1)
        }
        override fun onClick(view: View) {
            val intent = Intent(context, AgreementActivity::class.java)
            ContextCompat.startActivity(context, intent, null)
        }
    }

    fun initView(){
        val builder = SpannableStringBuilder("我已阅读并同意《隐私政策》《用户协议》")
        // Offsets are character indexes into the 19-character consent text. 7 to 13 covers the
        // first bracketed title 《隐私政策》 and 13 to 19 covers the second, 《用户协议》. End indexes are
        // exclusive, so the two spans meet without overlapping.
        builder.setSpan(context?.let { TextClick(it) }, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(context?.let { TextClick2(it) }, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_set_server_agree).text = builder
        // LinkMovementMethod is what makes the spans respond to taps; the transparent highlight
        // hides the selection color shown while a span is pressed.
        findViewById<TextView>(R.id.tv_set_server_agree).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_set_server_agree).highlightColor = Color.TRANSPARENT
        // Private mode: et_set_server_ip holds the server address. A saved address is shown greyed
        // and disabled until tv_change_server is tapped. The consent row is hidden because the
        // private confirm path never checks it.
        if (TextUtils.equals("private",serverType)){
            LogUtil.d("-----"+ (SPUtil.getString("ip_address")))
            findViewById<EditText>(R.id.et_set_server_ip).setText(SPUtil.getString("ip_address"))
            findViewById<EditText>(R.id.et_set_server_ip_address).setText("")
            findViewById<RadioButton>(R.id.rb_server_private).isChecked = true
            if (!(TextUtils.isEmpty(findViewById<EditText>(R.id.et_set_server_ip).text))){
            findViewById<TextView>(R.id.tv_change_server).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_change_server).text = "修改服务器地址"
            findViewById<EditText>(R.id.et_set_server_ip).isEnabled = false
            findViewById<EditText>(R.id.et_set_server_ip).textColor = Color.GRAY}
            findViewById<TextView>(R.id.tv_change_server).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    findViewById<EditText>(R.id.et_set_server_ip).isEnabled = true
                    findViewById<EditText>(R.id.et_set_server_ip).textColor = Color.BLACK
                }
            })
            findViewById<RelativeLayout>(R.id.rl_set_server_agree).visibility = View.GONE

        }else if (TextUtils.equals("public",serverType)){
            // Public mode: et_set_server_ip holds the tenant number and et_set_server_ip_address
            // holds the stored cloud address ("cloud_address_public"). Each non-empty field
            // starts locked behind its own change link. The consent row is shown because the
            // public confirm path requires it.
            findViewById<TextView>(R.id.tv_set_server_address).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_server_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_company_code_title).text = "设置租户号"
            findViewById<EditText>(R.id.et_set_server_ip).setText(SPUtil.getString("ip_address"))
            findViewById<EditText>(R.id.et_set_server_ip_address).setText(SPUtil.getString("cloud_address_public", UrlConstants.CLOUD_MAINTAIN_URL))
            findViewById<RadioButton>(R.id.rb_server_public).isChecked = true
            if (!(TextUtils.isEmpty(findViewById<EditText>(R.id.et_set_server_ip).text))){
            findViewById<TextView>(R.id.tv_change_server).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_change_server).text = "修改租户号"
            findViewById<EditText>(R.id.et_set_server_ip).isEnabled = false
            findViewById<EditText>(R.id.et_set_server_ip).textColor = Color.GRAY}
            if (!(TextUtils.isEmpty(findViewById<EditText>(R.id.et_set_server_ip_address).text))){
            findViewById<TextView>(R.id.tv_change_server_address).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_set_server_ip_address).textColor = Color.GRAY
            findViewById<EditText>(R.id.et_set_server_ip_address).isEnabled = false}
            findViewById<RelativeLayout>(R.id.rl_set_server_agree).visibility = View.VISIBLE
        }
        // Registered after the branch above, so this is the listener tv_change_server ends up with
        // in either mode: it unlocks the first field and restores black text.
        findViewById<TextView>(R.id.tv_change_server).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<EditText>(R.id.et_set_server_ip).isEnabled = true
                findViewById<EditText>(R.id.et_set_server_ip).textColor = Color.BLACK
            }
        })
        findViewById<TextView>(R.id.tv_change_server_address).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<EditText>(R.id.et_set_server_ip_address).isEnabled = true
                findViewById<EditText>(R.id.et_set_server_ip_address).textColor = Color.BLACK
            }
        })
        // Installed only after the initial radio button was checked, so restoring the saved mode
        // above does not fire onCheckedChanged.
        radioGroupListener()

        findViewById<TextView>(R.id.tv_set_server_sure).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View) {
                // Both fields are read at tap time, so edits made after unlocking a field are what
                // get saved.
                var address_1 = findViewById<EditText>(R.id.et_set_server_ip).text.toString()
                var address_2 = findViewById<EditText>(R.id.et_set_server_ip_address).text.toString()
                if (TextUtils.equals("private",serverType)){
                    if (!TextUtils.isEmpty(address_1)) {
                        address_1 = if (address_1.toLowerCase().startsWith(PREFIX_HTTPS) || address_1.toLowerCase().startsWith(
                                PREFIX_HTTP))
                            address_1.toLowerCase()
                        else
                            "$PREFIX_HTTP$address_1"
                        // The address is applied before the type is stored, and the result carries
                        // the same normalized string under "ip" for the caller.
                        SmartSeal.getInstance().changeIp(address_1.toLowerCase())
                        SPUtil.setString("server_type","private")
                        LogUtil.d("设置私有云")
                        setResult(Activity.RESULT_OK, Intent().putExtra("ip", address_1.toLowerCase()))
                        finish()
                    } else
                        ShowToast.shortTime("服务器地址不能为空")
                }else if (TextUtils.equals("public",serverType)){
                // Public mode needs the consent box selected first, then both fields non-empty.
                // The tenant number is passed on exactly as typed, with no prefix or lowercasing.
                if (findViewById<ImageView>(R.id.im_set_server_agree).isSelected){
                if ((!TextUtils.isEmpty(address_1))&&(!TextUtils.isEmpty(address_2))){
                SmartSeal.getInstance().changeIp(address_1)
                // The cloud address replaces both UrlConstants.ROOTURL and CLOUD_MAINTAIN_URL in
                // memory, and is persisted under "cloud_address_public".
                UrlConstants.ROOTURL = address_2
                UrlConstants.CLOUD_MAINTAIN_URL = address_2
                SPUtil.setString("cloud_address_public",address_2)
                SPUtil.setString("server_type","public")
                LogUtil.d("设置公有云")
                setResult(Activity.RESULT_OK, Intent().putExtra("ip", address_1))
                finish()}
                else if (TextUtils.isEmpty(address_1))
                    ShowToast.shortTime("租户号不能为空")
                else if (TextUtils.isEmpty(address_2))
                    ShowToast.shortTime("服务器地址不能为空")
                }else{
                    ShowToast.shortTime("请先查看隐私政策与用户协议")
                }
                }
            }

        })
        // Finishes without setting a result, so the caller receives Activity's default
        // RESULT_CANCELED, the same outcome as onBackPressed.
        findViewById<TextView>(R.id.tv_set_server_cancel).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View) {
                finish()
            }

        })
        findViewById<ImageView>(R.id.im_set_server_agree).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View) {
                // Toggles from the persisted flag rather than from the view's selected state. The
                // new value is written back so it survives into the next onCreate.
                if (SPUtil.getBoolean("user_agree")){
                    findViewById<ImageView>(R.id.im_set_server_agree).isSelected = false
                    SPUtil.setBoolean("user_agree",false)}
                else{
                    findViewById<ImageView>(R.id.im_set_server_agree).isSelected = true
                    SPUtil.setBoolean("user_agree",true)}
            }
        })
    }

    /**
     * Rebuilds the form whenever the user switches mode. serverType changes here, but nothing is
     * persisted until confirm.
     */
    private fun radioGroupListener(){
        findViewById<RadioGroup>(R.id.rg_server_type).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId){
                    R.id.rb_server_private-> {
                        serverType = "private"
                        findViewById<TextView>(R.id.tv_company_code_title).text = "设置服务器地址"
                        findViewById<TextView>(R.id.tv_set_server_address).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_server_address).visibility = View.GONE
                        // Both modes fill et_set_server_ip from the same "ip_address" preference,
                        // so switching shows the stored value whether it was saved as a server
                        // address or a tenant number. In private mode the second field is cleared.
                        findViewById<EditText>(R.id.et_set_server_ip).setText(SPUtil.getString("ip_address"))
                        findViewById<TextView>(R.id.tv_change_server_address).visibility = View.GONE
                        findViewById<EditText>(R.id.et_set_server_ip_address).setText("")
                        findViewById<EditText>(R.id.et_set_server_ip).isFocusable = true
                        findViewById<EditText>(R.id.et_set_server_ip).isFocusableInTouchMode = true
                        // Focus is requested one second after the switch rather than immediately.
                        findViewById<EditText>(R.id.et_set_server_ip).postDelayed(object :Runnable{
                        override fun run() {
                        findViewById<EditText>(R.id.et_set_server_ip).requestFocus()}}, 1000)
                        // An empty field stays editable with an address hint; otherwise the field
                        // is locked and grey behind the change link.
                        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_set_server_ip).text)){
                            findViewById<EditText>(R.id.et_set_server_ip).isEnabled = true
                            findViewById<EditText>(R.id.et_set_server_ip).textColor = Color.BLACK
                            findViewById<EditText>(R.id.et_set_server_ip).hint = "请输入服务器地址"
                        }
                        else{
                        findViewById<TextView>(R.id.tv_change_server).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_change_server).text = "修改服务器地址"
                        findViewById<EditText>(R.id.et_set_server_ip).textColor = Color.GRAY
                        findViewById<EditText>(R.id.et_set_server_ip).isEnabled = false
                        }
                        findViewById<RelativeLayout>(R.id.rl_set_server_agree).visibility = View.GONE
                    }
                    R.id.rb_server_public->{
                        serverType = "public"
                        findViewById<EditText>(R.id.et_set_server_ip).setText(SPUtil.getString("ip_address"))
                        findViewById<TextView>(R.id.tv_set_server_address).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_company_code_title).text = "设置租户号"
                        findViewById<LinearLayout>(R.id.ll_server_address).visibility = View.VISIBLE
                        // On switching to public, the cloud address is refilled from the stored one
                        // and locked, discarding any earlier unsaved edit to that field.
                        findViewById<EditText>(R.id.et_set_server_ip_address).setText(SPUtil.getString("cloud_address_public", UrlConstants.CLOUD_MAINTAIN_URL))
                        findViewById<EditText>(R.id.et_set_server_ip_address).textColor = Color.GRAY
                        findViewById<EditText>(R.id.et_set_server_ip_address).isEnabled = false
                        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_set_server_ip).text.toString())){
                            findViewById<TextView>(R.id.tv_change_server).visibility = View.GONE
                            findViewById<EditText>(R.id.et_set_server_ip).hint = "请输入租户号"
                        }
                        else{
                        findViewById<TextView>(R.id.tv_change_server).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_change_server).text = "修改租户号"
                        findViewById<EditText>(R.id.et_set_server_ip).isEnabled = false
                        findViewById<EditText>(R.id.et_set_server_ip).textColor = Color.GRAY}
                        // The address change link appears only when the refilled cloud address is
                        // non-empty.
                        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_set_server_ip_address).text.toString())){
                            findViewById<TextView>(R.id.tv_change_server_address).visibility = View.GONE
                        }
                        else{
                        findViewById<TextView>(R.id.tv_change_server_address).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_change_server_address).text = "修改服务器地址"}
                        findViewById<RelativeLayout>(R.id.rl_set_server_agree).visibility = View.VISIBLE
                    }
                }
            }

        })
    }

    /**
     * Explicitly reports RESULT_CANCELED, so the caller can tell a back press from a confirmed
     * change.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
