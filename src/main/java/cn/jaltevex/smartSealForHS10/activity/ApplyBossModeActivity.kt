/*
 * Collects an application made of an applicant name, a start date and a reason of up to 100
 * characters, and posts it to the server as JSON. Clicks on the date field open a date picker
 * whose callback stores the chosen moment in stampTime; the submit handler later checks that value
 * and sends it. Submitting checks the fields in a fixed order, posts asynchronously and closes the
 * screen on success. The time of the last post is kept so that repeated taps within half a second
 * are ignored.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.utils.TextLengthWatch
import com.jzxiang.pickerview.TimePickerDialog
import com.jzxiang.pickerview.data.Type
import com.jzxiang.pickerview.listener.OnDateSetListener
import kotlinx.android.synthetic.main.activity_apply_boss_mode.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class ApplyBossModeActivity : TitleBarActivity(), View.OnClickListener {

    /**
     * Time of the last post in epoch milliseconds, checked on each submit tap; it stays 0 until
     * the first post, so the first tap always passes the 500 ms check.
     */
    private var exitTime = 0L
    /**
     * Picked start moment in epoch milliseconds; 0 means no date has been picked yet and blocks
     * submission.
     */
    private var stampTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_boss_mode)
        setTitleBarText("解锁模式申请")
        initView()
    }

    private fun initView() {
        boss_mode_apply_date.setOnClickListener(this)
        boss_mode_apply_sure.setOnClickListener(this)
        // The length filter stops input at 100 characters, so the counter below can reach 100 but
        // never go past it.
        boss_mode_apply_reason.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        boss_mode_apply_reason.addTextChangedListener(TextLengthWatch(100))
        boss_mode_apply_reason.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // Shows the current length through the number_limit_100 string resource; typing 37
                // characters formats the text with 37.
                tv_apply_boss_words_limit.text = String.format(getString(R.string.number_limit_100, s.toString().length))
                // Exactly 100, the filter's cap, turns the counter red; any shorter length sets it
                // back to black.
                if (s.toString().length == 100) {
                    tv_apply_boss_words_limit.setTextColor(Color.RED)
                } else {
                    tv_apply_boss_words_limit.setTextColor(Color.BLACK)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.boss_mode_apply_date -> showDataPickerDialogStartTime()
            // Taps less than 500 ms after the last post are dropped, so a quick double tap sends
            // only one request.
            R.id.boss_mode_apply_sure -> if (System.currentTimeMillis() - exitTime > 500) {
                val applyName = boss_mode_apply_name.text.toString()
                val applyReason = boss_mode_apply_reason.text.toString()
                // Checks run in the order name, date, reason; only the first failing check shows a
                // toast, and nothing is sent.
                when {
                    TextUtils.isEmpty(applyName) -> ShowToast.shortTime("请填写申请人")
                    stampTime == 0L -> ShowToast.shortTime("请选择日期")
                    TextUtils.isEmpty(applyReason) -> ShowToast.shortTime("请填写申请原因")
                    else -> {
                        val params = HashMap<String, String>()
                        params["applyReason"] = applyReason
                        params["appllicant"] = applyName
                        // Sent as the decimal string of the full millisecond value from the
                        // picker.
                        params["startTime"] = stampTime.toString()
                        postJsonEnqueue("/api/v1/equip/bossmode/apply", params, object : OkHttpUtil.NetCallBack {
                            override fun onSucceed(json: String) {
                                ShowToast.shortTime("申请提交成功")
                                finish()
                            }

                            override fun onFailed(reason: String) {
                                // On failure the screen stays open, so the user can tap submit
                                // again.
                                ShowToast.shortTime("805-$reason")
                            }
                        })
                        // Set right after the request is queued, not when it answers, so the 500
                        // ms window counts from sending.
                        exitTime = System.currentTimeMillis()
                    }
                }
            }
        }
    }

    private fun showDataPickerDialogStartTime() {
        val builder = TimePickerDialog.Builder()
                .setCallBack(object : OnDateSetListener {
                    override fun onDateSet(timePickerView: TimePickerDialog?, millseconds: Long) {
                        // Only the day is shown as yyyy-MM-dd, but stampTime keeps the whole
                        // millisecond value, time of day included.
                        val text = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millseconds))
                        boss_mode_apply_date.text = text
                        stampTime = millseconds
                    }
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("请选择开始时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(ContextCompat.getColor(mContext, R.color.grey1))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(this, R.color.blue1))
                .setWheelItemTextSize(18)
                .build()
        builder.show(supportFragmentManager, "year_month_day")
    }
}
