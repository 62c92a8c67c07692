/*
 * Builds a device-management screen: a banner plus three rows for seal change, device info and
 * boss mode. findViewInThisFunction caches the stored user_type once before wiring the rows, and
 * onClick uses that cached value. A change to the stored type is therefore not seen until the view
 * is set up again. Seal change and boss mode need userType "EQUIP_ADMIN" and also refuse while
 * GlobalData.isInFixMode is true; device info opens for anyone.
 */
package cn.jaltevex.smartSealForHS10.fragment

import android.content.Intent
import android.view.View

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.activity.BossModeActivity
import cn.jaltevex.smartSealForHS10.activity.DeviceInfoActivity
import cn.jaltevex.smartSealForHS10.activity.SealChangeActivity
import cn.jaltevex.smartSealForHS10.constants.GlobalData
import cn.jaltevex.smartSealForHS10.utils.GlideApp
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import kotlinx.android.synthetic.main.fragment_device_manage.*

class DeviceManageFragment : TitleBarFragment(), View.OnClickListener {
    override fun setLayoutResource() = R.layout.fragment_device_manage

    // Null until findViewInThisFunction runs. A null, or any value other than "EQUIP_ADMIN", gets
    // the no-permission toast.
    private var userType: String? = null

    override fun findViewInThisFunction(rootView: View) {
        setTitleBarText("设备管理")
        setTitleBarVisibility(View.GONE)

        userType = SPUtil.getString("user_type")

        initView(rootView)
    }

    private fun initView(view: View) {
        GlideApp.with(mContext)
            .load(GlobalData.appImageEquip)
            .placeholder(R.drawable.iv_seal_banner)
            .into(iv_device_banner)

        ll_change_seal.setOnClickListener(this)
        ll_device_info.setOnClickListener(this)
        ll_boss_mode.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Permission is checked before fix mode, so a user without it sees the permission
            // toast even while the device is in fix mode.
            R.id.ll_boss_mode -> {
                if ("EQUIP_ADMIN" == userType) {
                    if (GlobalData.isInFixMode) {
                        ShowToast.shortTime("8010-设备当前处于维修模式")
                    } else {
                        val intent = Intent(activity, BossModeActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    ShowToast.shortTime("8011-您没有解锁的权限！")
                }
            }
            R.id.ll_change_seal -> {
                if ("EQUIP_ADMIN" == userType) {
                    if (GlobalData.isInFixMode) {
                        ShowToast.shortTime("8008-设备当前处于维修模式")
                    } else {
                        val intent = Intent(activity, SealChangeActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    ShowToast.shortTime("8009-您没有换章的权限！")
                }
            }
            R.id.ll_device_info -> {
                val intent = Intent(mContext, DeviceInfoActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
