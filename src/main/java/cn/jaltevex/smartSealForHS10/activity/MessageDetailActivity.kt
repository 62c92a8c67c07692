/*
 * Shows one notice. On creation it sends the "msg_id" extra to the server through getEnqueue while
 * a progress dialog is shown. On success it parses the JSON with Gson into MsgDetailBean and fills
 * the title, formatted time and body views. On failure it dismisses the dialog, shows the reason
 * in a toast and closes the screen.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.os.Bundle
import android.widget.TextView

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MessageDetailActivity : TitleBarActivity() {

    private val timeFormat = SimpleDateFormat("yyy-MM-dd HH:mm", Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_detail)
        setTitleBarText("通知详情")
        sendRequestToFetchApplySealApproval()
    }

    private fun sendRequestToFetchApplySealApproval() {
        mProcessDialog.setTitle("正在获取通知详情").showNormal()
        // A missing extra becomes an empty msgId instead of the text "null".
        val path = String.format(Locale.CHINA, "/api/v1/public/notice/readNotice?msgId=%s",
                intent.getStringExtra("msg_id") ?: "")
        getEnqueue(path, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                val bean = Gson().fromJson(json, MsgDetailBean::class.java)
                findViewById<TextView>(R.id.tv_msg_detail_title).text = bean.title
                findViewById<TextView>(R.id.tv_msg_detail_time_under_title).text =
                        timeFormat.format(Date(bean.creatTime))
                findViewById<TextView>(R.id.tv_msg_detail_digest).text = bean.msg
            }

            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("863-$reason")
                finish()
            }
        })
    }

    /**
     * Gson fills these by property name from the response, and creatTime is read as epoch
     * milliseconds by Date.
     */
    data class MsgDetailBean(var id: String, val msg: String, val title: String, val creatTime: Long)
}
