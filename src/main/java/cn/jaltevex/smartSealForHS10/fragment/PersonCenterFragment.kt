/*
 * 设备用户的个人中心：姓名、部门、角色和头像，编辑个人信息和系统通知的入口
 */
package cn.jaltevex.smartSealForHS10.fragment

import android.content.Intent
import android.view.View

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.activity.EditSelfInfoActivity
import cn.jaltevex.smartSealForHS10.activity.MessageListActivity
import cn.jaltevex.smartSealForHS10.bean.UserBean
import cn.jaltevex.smartSealForHS10.utils.GlideApp
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import kotlinx.android.synthetic.main.fragment_person_center.*

import com.google.gson.Gson

class PersonCenterFragment : TitleBarFragment() {
    override fun setLayoutResource() = R.layout.fragment_person_center

    override fun findViewInThisFunction(rootView: View) {
        setTitleBarText("个人中心")

        ll_person_edit_info.setOnClickListener {
            // The extras come from the SPUtil cache under the keys user_avatar, user_name,
            // real_name and PHONE, so the edit screen opens with whatever was saved last, either
            // at login or by the most recent successful fetch.
            startActivity(Intent(mContext, EditSelfInfoActivity::class.java)
                .putExtra("avatar", SPUtil.getString("user_avatar"))
                .putExtra("username", SPUtil.getString("user_name"))
                .putExtra("realname", SPUtil.getString("real_name"))
                .putExtra("phone", SPUtil.getString("PHONE")))
        }
        ll_person_msg.setOnClickListener {
            startActivity(Intent(mContext, MessageListActivity::class.java))
        }
        // Shows the saved values at once; onResume later refreshes them from the server.
        showUserInfo()
    }

    private fun showUserInfo() {
        tv_person_realname.text = SPUtil.getString("real_name")
        tv_person_department.text = SPUtil.getString("department")
        tv_person_role.text = SPUtil.getString("role_name")
        // Glide shows the bundled default avatar while the saved avatar loads.
        GlideApp.with(mContext)
            .load(SPUtil.getString("user_avatar"))
            .placeholder(R.drawable.iv_avatar_default)
            .into(iv_person_avatar)
    }

    /**
     * 从服务器获取自己的个人信息，保存后刷新显示；失败时保留登录时保存的信息
     */
    private fun sendRequestToFetchUserInfo() {
        getEnqueue("/api/v1/user/personInfo", object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String) {
                // Gson maps the reply straight onto UserBean; any field missing from the JSON
                // stays null and is passed to SPUtil unchanged.
                val user = Gson().fromJson(json, UserBean::class.java)
                // These writes use the same keys that showUserInfo and the edit-info click read,
                // so both pick up the new values.
                SPUtil.setString("user_avatar", user.avatar)
                SPUtil.setString("real_name", user.realName)
                SPUtil.setString("department", user.department)
                SPUtil.setString("user_name", user.username)
                SPUtil.setString("PHONE", user.phone)
                SPUtil.setString("role_name", user.roleName)
                // Redraws from SPUtil rather than from user, so the display and the cache stay the
                // same.
                showUserInfo()
            }

            // Does nothing, so the screen keeps the values already shown.
            override fun onFailed(reason: String) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Fetches on every resume, so returning from EditSelfInfoActivity shows whatever the
        // server now returns.
        sendRequestToFetchUserInfo()
    }
}
