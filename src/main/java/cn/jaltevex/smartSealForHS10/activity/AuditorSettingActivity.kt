/*
 * Settings screen for an auditor user: each row opens its own screen, and the exit row asks for
 * confirmation before it logs the user out. Logout wipes the stored preferences, but it reads the
 * values that must survive first and then writes them back. This way the server address, server
 * type, cloud address, upload flag and agreement flag outlive the session.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import cn.jaltevex.smartSealForHS10.utils.ShowDialog
import cn.jaltevex.smartSealForHS10.widget.DrawableTextView

class AuditorSettingActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auditor_setting)
        setTitleBarText("设置")

        findViewById<DrawableTextView>(R.id.tv_auditor_info).setOnClickListener { startActivity(Intent(mContext, AuditorInfoActivity::class.java)) }

        findViewById<DrawableTextView>(R.id.tv_auditor_help).setOnClickListener { startActivity(Intent(mContext, AuditorHelpActivity::class.java)) }

        findViewById<DrawableTextView>(R.id.tv_auditor_reset_psw).setOnClickListener { startActivity(Intent(mContext, ModifySelfPassActivity::class.java)) }

        findViewById<DrawableTextView>(R.id.tv_auditor_alarm_info).setOnClickListener { startActivity(Intent(mContext, AlarmListActivity::class.java)) }

        findViewById<DrawableTextView>(R.id.tv_auditor_about).setOnClickListener { startActivity(Intent(mContext, AuditorAboutActivity::class.java)) }

        findViewById<DrawableTextView>(R.id.tv_auditor_function_show).setOnClickListener { startActivity(Intent(mContext, FeatureDemoActivity::class.java)) }

        findViewById<TextView>(R.id.tv_auditor_main_exist).setOnClickListener { ShowDialog.showSelectDialog(mContext, "退出登录", "你确定要退出登录吗？", "", View.OnClickListener { tryToLogout() }) }
    }

    /**
     * The order of steps matters here. Every value to keep is read before SPUtil.clearAll(),
     * because the getters would no longer find them after the clear. When remember_user is false,
     * the saved credentials are dropped along with everything else. When it is true, the name,
     * password and flag are copied across the clear.
     */
    fun tryToLogout() {//退出登录
        val ipAddress = SPUtil.getString("ip_address")//登录页面 IP 地址
        val highQualityUpload = SPUtil.getBoolean("highQualityUpload")//高清上传标识
        val readAgreement = SPUtil.getBoolean("read_agreement")//阅读用户协议标识
        val serverType = SPUtil.getString("server_type")
        val cloudAddressPublic = SPUtil.getString("cloud_address_public")//公有云地址
        // This defaults to false when the key is absent, so a user who never chose to be
        // remembered loses the saved name and password.
        val rememberUser = SPUtil.getBoolean("remember_user", false)
        if (!rememberUser) {//没记住用户了，清除所有的SP
            SPUtil.clearAll()
        } else {//记住用户，保存用户账号密码、字段记住用户登录，再清除所有的 SP
            val userName = SPUtil.getString("user_name")
            val userPsw = SPUtil.getString("user_psw")
            val remember_user = SPUtil.getBoolean("remember_user")
            SPUtil.clearAll()
            SPUtil.setString("user_name", userName)
            SPUtil.setString("user_psw", userPsw)
            SPUtil.setBoolean("remember_user", remember_user)
        }
        //再次把特殊的 key-value 的取值保存回去
        SPUtil.setString("ip_address", ipAddress)
        SPUtil.setBoolean("highQualityUpload", highQualityUpload)
        SPUtil.setBoolean("read_agreement", readAgreement)
        SPUtil.setString("server_type", serverType)
        SPUtil.setString("cloud_address_public", cloudAddressPublic)
        // The Bluetooth link is closed only after the preferences are rebuilt. The open activities
        // are then finished, and the login screen is started before this one finishes.
        BluetoothLeService.disconnect()
        AtyManager.finishAllActivities()
        startActivity(Intent(mContext, LoginActivity::class.java))
        finish()
    }
}
