/*
 * 设备用户的设置页：图片设置、修改密码、功能演示、报警信息、故障报修和退出登录
 */
package cn.jaltevex.smartSealForHS10.fragment

import android.content.Intent
import android.view.View

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.activity.AlarmListActivity
import cn.jaltevex.smartSealForHS10.activity.AtyManager
import cn.jaltevex.smartSealForHS10.activity.BugReportActivity
import cn.jaltevex.smartSealForHS10.activity.FeatureDemoActivity
import cn.jaltevex.smartSealForHS10.activity.ImageQualityActivity
import cn.jaltevex.smartSealForHS10.activity.LoginActivity
import cn.jaltevex.smartSealForHS10.activity.ModifySelfPassActivity
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import cn.jaltevex.smartSealForHS10.utils.ShowDialog
import kotlinx.android.synthetic.main.fragment_setting.*

class SettingFragment : TitleBarFragment() {
    companion object {
        /**
         * Returns a new fragment on every call; no instance is shared.
         */
        fun getInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    override fun setLayoutResource() = R.layout.fragment_setting

    override fun findViewInThisFunction(rootView: View) {
        setTitleBarText("设置")

        tv_setting_image_quality.setOnClickListener { startActivity(Intent(mContext, ImageQualityActivity::class.java)) }
        tv_setting_modify_psw.setOnClickListener { startActivity(Intent(mContext, ModifySelfPassActivity::class.java)) }
        tv_setting_feature_demo.setOnClickListener { startActivity(Intent(mContext, FeatureDemoActivity::class.java)) }
        tv_setting_alarm_list.setOnClickListener { startActivity(Intent(mContext, AlarmListActivity::class.java)) }
        tv_setting_bug_report.setOnClickListener { startActivity(Intent(mContext, BugReportActivity::class.java)) }
        tv_setting_logout.setOnClickListener {
            // tryToLogout runs only when the dialog invokes this listener.
            ShowDialog.showSelectDialog(mContext, "退出登录", "你确定要退出登录吗？", "", View.OnClickListener { tryToLogout() })
        }
    }

    private fun tryToLogout() {//退出登录
        // Reads each value that must survive logout before clearAll wipes the store.
        val ipAddress = SPUtil.getString("ip_address")
        // The default here is true, so a value that was never stored is written back as true after
        // logout.
        val highQualityUpload = SPUtil.getBoolean("highQualityUpload", true)
        val readAgreement = SPUtil.getBoolean("read_agreement")
        val serverType = SPUtil.getString("server_type")
        val cloudAddressPublic = SPUtil.getString("cloud_address_public")
        val userAgree = SPUtil.getBoolean("user_agree", false)
        // Without remember_user, the account name and password are cleared along with everything
        // else.
        if (!SPUtil.getBoolean("remember_user", false)) {
            SPUtil.clearAll()
        } else {//记住用户时保留账号密码
            val userName = SPUtil.getString("user_name")
            val userPsw = SPUtil.getString("user_psw")
            // The name and password are read before the clear, so they can be written back
            // afterwards.
            SPUtil.clearAll()
            SPUtil.setString("user_name", userName)
            SPUtil.setString("user_psw", userPsw)
            // Sets the flag back to true so the next logout keeps the account again.
            SPUtil.setBoolean("remember_user", true)
        }
        // Writes back the six values read before clearAll, whether or not the user is remembered.
        SPUtil.setString("ip_address", ipAddress)
        SPUtil.setBoolean("highQualityUpload", highQualityUpload)
        SPUtil.setBoolean("read_agreement", readAgreement)
        SPUtil.setString("server_type", serverType)
        SPUtil.setString("cloud_address_public", cloudAddressPublic)
        SPUtil.setBoolean("user_agree", userAgree)
        // The Bluetooth link is dropped before the screens close.
        BluetoothLeService.disconnect()
        // Every activity tracked by AtyManager is finished first, and LoginActivity is then
        // started from this fragment's context.
        AtyManager.finishAllActivities()
        startActivity(Intent(mContext, LoginActivity::class.java))
    }
}
