/*
 * Builds a search form for seal applications: two text fields, four spinners and six date fields
 * whose values are packed into an Intent that opens AuditorSearchResultActivity. Spinner listeners
 * turn the chosen position into the code strings kept in status, isValid, category and reason,
 * where an empty string means no filter. The reason spinner is filled only after a network request
 * returns: sendRequestToFetchApplySealReason builds the reasons list and then calls
 * searchApplyReason to attach it. search checks each begin/end date pair before sending, and
 * clearSearch resets every field to its unfiltered state.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.utils.DisplayUtil
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import com.google.gson.Gson
import com.jzxiang.pickerview.TimePickerDialog
import com.jzxiang.pickerview.data.Type
import com.jzxiang.pickerview.listener.OnDateSetListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AuditorSearchActivity : TitleBarActivity() {
    /**
     * Code sent as the "status" extra; set by the sp_auditor_apply listener, and an empty string
     * leaves the result screen unfiltered by status.
     */
    var status: String = ""
    /**
     * Code sent as "isValid", set from sp_auditor_valid: position 0 gives "", positions 1 to 3
     * give "0" to "2".
     */
    var isValid: String = ""
    /**
     * Sent as "applyType": "", "TIME_LIMIT" or "COUNT_LIMIT" depending on the sp_auditor_category
     * position.
     */
    var category: String = ""
    /**
     * Sent as "applyReasonType"; holds the display name of the chosen reason, not an index, or ""
     * for the first entry.
     */
    var reason: String = ""

    /**
     * Display strings for the reason spinner, with the unfiltered entry at index 0, so reasons[i]
     * is the name of reasonList[i - 1]. It starts empty and is filled only by the network
     * callback.
     */
    private var reasons: ArrayList<String>? = arrayListOf()

    /**
     * Reason entries parsed from the server response, in server order, and used only to build the
     * names in reasons.
     */
    private val reasonList = arrayListOf<ApplySealReasonActivity.ApplyReason>()

    /**
     * Last parsed response; it stays null if the body did not parse to an object.
     */
    var reasonListBean: ApplySealReasonActivity.ReasonListBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleBarText("搜索")

        setContentView(R.layout.activity_auditor_search)

        // Validation and the jump to the result screen both happen in search().
        findViewById<TextView>(R.id.tv_auditor_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //点击搜索
                search()
            }
        })

        // The cancel button does not close the screen; it only resets the form.
        findViewById<TextView>(R.id.tv_auditor_search_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clearSearch()
            }
        })

        // Runs before any spinner has an adapter, so at this point only the text and date fields
        // are actually cleared.
        clearSearch()

        //是否有效
        val adapter1 = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayOf("--不限--", "正常 ", "换章失效", "解除注册失效")) {  //选择填写内容

            // Shown item text is set to 14sp; the library's default layout is otherwise kept.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as TextView).textSize = 14f
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                // Each drop-down row gets 16dp of padding on all sides, converted to pixels
                // through DisplayUtil.dp2px.
                view.setPadding(DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f))
                (view as TextView).textSize = 14f
                return view
            }
        }
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(R.id.sp_auditor_valid).adapter = adapter1
        findViewById<Spinner>(R.id.sp_auditor_valid).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position maps to the code by a fixed table. For example, choosing the third
                // entry (position 2) stores "1".
                when (position) {
                    0 -> {
                        isValid = ""
                    }
                    1 -> {
                        isValid = "0"
                    }
                    2 -> {
                        isValid = "1"
                    }
                    3 -> {
                        isValid = "2"
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        //申请类型
        val adapter2 = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayOf("--不限--", "限时", "限次")) {  //选择填写内容

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as TextView).textSize = 14f
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                view.setPadding(DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f))
                (view as TextView).textSize = 14f
                return view
            }
        }
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(R.id.sp_auditor_category).adapter = adapter2
        findViewById<Spinner>(R.id.sp_auditor_category).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 clears the filter; the other two positions map to the server's type
                // names.
                when (position) {
                    0 -> {
                        category = ""
                    }
                    1 -> {
                        category = "TIME_LIMIT"
                    }
                    2 -> {
                        category = "COUNT_LIMIT"
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        //报备状态
        val adapter3 = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayOf("--不限--", "审核中", "使用中", "审核失败", "未审核过期", "审核成功后过期",
                "用章完成", "复核成功", "复核失败", "补拍完成", "驳回", "驳回过期")) {  //选择填写内容

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as TextView).textSize = 14f
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                view.setPadding(DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f))
                (view as TextView).textSize = 14f
                return view
            }
        }
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(R.id.sp_auditor_apply).adapter = adapter3
        findViewById<Spinner>(R.id.sp_auditor_apply).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // For positions 1 to 11 the stored code is one less than the position; for
                // example, position 4 stores "3".
                when (position) {
                    0 -> {
                        status = ""
                    }
                    1 -> {
                        status = "0"
                    }
                    2 -> {
                        status = "1"
                    }
                    3 -> {
                        status = "2"
                    }
                    4 -> {
                        status = "3"
                    }
                    5 -> {
                        status = "4"
                    }
                    6 -> {
                        status = "5"
                    }
                    7 -> {
                        status = "6"
                    }
                    8 -> {
                        status = "7"
                    }
                    9 -> {
                        status = "8"
                    }
                    10 -> {
                        status = "9"
                    }
                    11 -> {
                        status = "10"
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // All six date fields share one picker; it writes the chosen day back into whichever
        // TextView was tapped.
        findViewById<TextView>(R.id.tv_apply_begin_time).setOnClickListener { view -> showDatePicker(view as TextView) }

        findViewById<TextView>(R.id.tv_apply_end_time).setOnClickListener { view -> showDatePicker(view as TextView) }

        findViewById<TextView>(R.id.tv_first_instance_begin_time).setOnClickListener { view -> showDatePicker(view as TextView) }

        findViewById<TextView>(R.id.tv_first_instance_end_time).setOnClickListener { view -> showDatePicker(view as TextView) }

        findViewById<TextView>(R.id.tv_review_begin_time).setOnClickListener { view -> showDatePicker(view as TextView) }

        findViewById<TextView>(R.id.tv_review_end_time).setOnClickListener { view -> showDatePicker(view as TextView) }

        // Started last so that every view already exists when the callback fills
        // sp_auditor_reason.
        sendRequestToFetchApplySealReason()
    }

    /**
     * Runs the three date-range checks in order and stops at the first pair whose start is after
     * its end; that check has already shown a toast. Then it sends every field as a String extra.
     * Empty fields are sent as "" and not left out.
     */
    fun search() {
        if (!checkInfoToSearch(findViewById(R.id.tv_apply_begin_time), findViewById(R.id.tv_apply_end_time))) {
            return
        }

        if (!checkInfoToSearch(findViewById(R.id.tv_first_instance_begin_time), findViewById(R.id.tv_first_instance_end_time))) {
            return
        }

        if (!checkInfoToSearch(findViewById(R.id.tv_review_begin_time), findViewById(R.id.tv_review_end_time))) {
            return
        }

        // The extra keys are what the result screen reads. "isFirst" is always the constant "3"
        // here.
        val intent = Intent(this, AuditorSearchResultActivity::class.java)
                .putExtra("applicantUserName", findViewById<EditText>(R.id.et_auditor_user_name).text.toString())
                .putExtra("sealName", findViewById<EditText>(R.id.tv_auditor_stamp_name).text.toString())
                .putExtra("status", status)
                .putExtra("isValid", isValid)
                .putExtra("applyType", category)
                .putExtra("applyReasonType", reason)
                .putExtra("applyTimeStart", findViewById<TextView>(R.id.tv_apply_begin_time).text.toString())
                .putExtra("applyTimeEnd", findViewById<TextView>(R.id.tv_apply_end_time).text.toString())
                .putExtra("authTimeStart", findViewById<TextView>(R.id.tv_first_instance_begin_time).text.toString())
                .putExtra("authTimeEnd", findViewById<TextView>(R.id.tv_first_instance_end_time).text.toString())
                .putExtra("reviewTimeStart", findViewById<TextView>(R.id.tv_review_begin_time).text.toString())
                .putExtra("reviewTimeEnd", findViewById<TextView>(R.id.tv_review_end_time).text.toString())
                .putExtra("isFirst", "3")
        startActivity(intent)
    }

    /**
     * Setting position 0 lets each spinner's listener reset its code field to "", because position
     * 0 always maps to an empty string.
     */
    private fun clearSearch() {
        findViewById<Spinner>(R.id.sp_auditor_apply).setSelection(0)
        findViewById<Spinner>(R.id.sp_auditor_valid).setSelection(0)

        findViewById<EditText>(R.id.tv_auditor_stamp_name).setText("")
        findViewById<EditText>(R.id.et_auditor_user_name).setText("")

        // Until the reason request has returned, this spinner has no adapter and the call has no
        // visible effect.
        findViewById<Spinner>(R.id.sp_auditor_reason).setSelection(0)
        findViewById<Spinner>(R.id.sp_auditor_category).setSelection(0)

        // Empty date texts make checkInfoToSearch skip the range check for that pair.
        findViewById<TextView>(R.id.tv_apply_begin_time).text = ""
        findViewById<TextView>(R.id.tv_apply_end_time).text = ""

        findViewById<TextView>(R.id.tv_first_instance_begin_time).text = ""
        findViewById<TextView>(R.id.tv_first_instance_end_time).text = ""

        findViewById<TextView>(R.id.tv_review_begin_time).text = ""
        findViewById<TextView>(R.id.tv_review_end_time).text = ""
    }


    /**
     * A new dialog is built on each tap. The callback formats the picked instant as yyyy-MM-dd,
     * the same pattern checkInfoToSearch parses, so what is written here can always be read back
     * there.
     */
    private fun showDatePicker(v: TextView) {
        val dialog = TimePickerDialog.Builder()
                .setCallBack(object : OnDateSetListener {
                    override fun onDateSet(timePickerView: TimePickerDialog?, millSeconds: Long) {
                        // Only the day is kept: Type.YEAR_MONTH_DAY limits the wheels, and the
                        // pattern drops any time of day.
                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                        val text = sdf.format(Date(millSeconds))
                        v.text = text
                    }
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("请选择时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")

                .setCyclic(false)
                .setMinMillseconds(-28800)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setMaxMillseconds(System.currentTimeMillis() + 30L * 365 * 24 * 60 * 60 * 1000)
                .setThemeColor(ContextCompat.getColor(mContext, R.color.blue3))

                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(ContextCompat.getColor(mContext, R.color.grey1))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(mContext, R.color.blue3))
                .setWheelItemTextSize(22).build()
        // The tag lets the fragment manager tell this dialog apart from other fragments.
        dialog.show(supportFragmentManager, "year_month_day")
    }

    /**
     * Returns true when either field is empty, which allows a one-sided or absent range. Otherwise
     * both dates are parsed and compared, and false is returned only when start is strictly later
     * than end. Equal days pass.
     */
    private fun checkInfoToSearch(v1: TextView, v2: TextView): Boolean {
        if (TextUtils.equals(v1.text.toString(), "") || TextUtils.equals(v2.text.toString(), "")) {
            return true
        }

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

        var start: Long = 0
        var end: Long = 0

        // If either text fails to parse, the exception is printed and that bound stays 0 when the
        // comparison runs.
        try {
            start = sdf.parse(v1.text.toString()).time
            end = sdf.parse(v2.text.toString()).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Example: a start one day after the end gives start > end, so the toast appears and
        // search() returns without launching anything.
        if (start > end) {
            ShowToast.shortTime("开始时间不能大于结束时间")
            return false
        }
        return true
    }

    /**
     * Fetches the reason types and always finishes by calling searchApplyReason, on success or
     * failure, so that the spinner gets an adapter either way.
     */
    private fun sendRequestToFetchApplySealReason() {
        // With the argument 1 the path ends in "/getReasonType/1".
        val url = String.format(Locale.CHINA, "/api/v1/sealApply/getReasonType/%d", 1)
        getEnqueue(url, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                // Gson returns null for an empty body, which is why the null check below is
                // needed.
                reasonListBean = Gson().fromJson(json, ApplySealReasonActivity.ReasonListBean::class.java)
                // If there is no usable list, only the unfiltered entry is offered, so the spinner
                // still has one row at position 0.
                if (reasonListBean == null || reasonListBean!!.typeList == null) {
                    reasons!!.add("--不限--")
                    searchApplyReason()
                    return
                }

                // The placeholder is added before the names so that server entries start at index
                // 1; the listener relies on this offset.
                reasonList.addAll(reasonListBean!!.typeList!!)
                reasons!!.add("--不限--")
                for (i in reasonList.indices) {
                    reasons!!.add(reasonList[i].name)
                }
                searchApplyReason()

            }

            override fun onFailed(errorMsg: String?) {
                // On failure reasons has not been filled on this path, so the spinner gets an
                // adapter with whatever reasons holds. On a first load that is an empty list, and
                // reason stays "".
                searchApplyReason()
            }
        })
    }


    /**
     * Builds an adapter from a snapshot of reasons taken when it is called. Later changes to
     * reasons do not show up until this method runs again.
     */
    fun searchApplyReason() {
        val adapter4 = object : ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, reasons!!.toTypedArray()) {  //选择填写内容

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as TextView).textSize = 14f
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                view.setPadding(DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f))
                (view as TextView).textSize = 14f
                return view
            }
        }

        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.sp_auditor_reason).adapter = adapter4
        findViewById<Spinner>(R.id.sp_auditor_reason).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the placeholder, so it maps to no filter. Any other position sends
                // that entry's display name. For example, position 2 sends reasonList[1].name.
                reason = if (position == 0) "" else reasons!![position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
}
