/*
 * Builds the auditor's device-management screen: a banner loaded from GlobalData.appImageEquip
 * plus three tappable rows, each gated by its own stored permission flag. The base class calls
 * findViewInThisFunction with the inflated root, which hides the title bar and wires the rows to
 * this fragment as their listener. onClick then reads the matching flag from SPUtil at tap time
 * and either opens the matching list activity or shows a toast.
 */
package cn.jaltevex.smartSealForHS10.fragment

import android.content.Intent
import android.view.View

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.activity.AuditorBossListActivity
import cn.jaltevex.smartSealForHS10.activity.AuditorBossPcListActivity
import cn.jaltevex.smartSealForHS10.activity.AuditorChangeListActivity
import cn.jaltevex.smartSealForHS10.constants.GlobalData
import cn.jaltevex.smartSealForHS10.utils.GlideApp
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import kotlinx.android.synthetic.main.fragment_auditor_device_manage.*

class AuditorDeviceManageFragment : TitleBarFragment(), View.OnClickListener {
    override fun setLayoutResource() = R.layout.fragment_auditor_device_manage

    override fun findViewInThisFunction(rootView: View) {
        setTitleBarText("设备管理")
        setTitleBarVisibility(View.GONE)

        initView(rootView)
    }

    private fun initView(view: View) {
        // The placeholder drawable is shown while the remote image loads.
        GlideApp.with(mContext)
            .load(GlobalData.appImageEquip)
            .placeholder(R.drawable.iv_auditor_banner)
            .into(iv_auditor_device_manage_home_banner)

        rl_auditor_device_manage_change_main.setOnClickListener(this)
        rl_auditor_device_manage_boss_main.setOnClickListener(this)
        rl_auditor_device_manage_boss_pc_main.setOnClickListener(this)

    }

    // Flags are re-read on every tap, so a value stored in SPUtil after the view was built still
    // takes effect. Only the exact string "1" grants access, so a missing or any other value leads
    // to the toast.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_auditor_device_manage_boss_main -> {
                if ("1" == SPUtil.getString("has_boss_auth")) {
                    startActivity(Intent(mContext, AuditorBossListActivity::class.java))
                } else {
                    ShowToast.shortTime("当前用户无审批信印解锁权限")
                }
            }
            R.id.rl_auditor_device_manage_boss_pc_main -> {
                if ("1" == SPUtil.getString("has_boss_pc_auth")) {
                    startActivity(Intent(mContext, AuditorBossPcListActivity::class.java))
                } else {
                    ShowToast.shortTime("当前用户无审批章盾解锁权限")
                }
            }
            R.id.rl_auditor_device_manage_change_main -> {
                if ("1" == SPUtil.getString("has_change_auth")) {
                    startActivity(Intent(mContext, AuditorChangeListActivity::class.java))
                } else {
                    ShowToast.shortTime("当前用户无审批换章权限")
                }
            }
        }
    }
}
