/*
 * Collects search criteria for the history list (free text, an approval status and an optional
 * date range) and opens HistorySearchResultActivity with them as string extras. initView wires the
 * two date labels to showDatePicker, which writes the picked day into the tapped label as
 * yyyy-MM-dd. It also wires the spinner listener, which keeps the matching status code in the
 * status field. checkInfoToSearch then reads the views back, treating a label that still shows its
 * prompt text as "no date". It rejects a search with no text and no dates, or with a start after
 * the end, and sends empty strings for unset dates.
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
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.widget.DrawableTextView
import com.jzxiang.pickerview.TimePickerDialog
import com.jzxiang.pickerview.data.Type
import com.jzxiang.pickerview.listener.OnDateSetListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistorySearchActivity : TitleBarActivity() {
    /**
     * Empty means no status filter; it starts empty to match spinner position 0 and is changed
     * only by the spinner listener.
     */
    private var status = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_search)
        setTitleBarText("搜索")
        initView()
    }

    private fun initView() {
        findViewById<DrawableTextView>(R.id.tv_history_search_time_begin).setOnClickListener { v -> showDatePicker(v as TextView) }
        findViewById<DrawableTextView>(R.id.tv_history_search_time_end).setOnClickListener { v -> showDatePicker(v as TextView) }
        findViewById<TextView>(R.id.tv_history_search_search).setOnClickListener { checkInfoToSearch() }


        // The index of each entry selects its status code in onItemSelected, so inserting or
        // reordering entries shifts every code after it.
        val ss = arrayOf("--不限--", "审批中", "通过", "拒绝", "未审批通过", "审批后过期", "用章完成", "复审成功", "复审失败", "补拍完成", "审批驳回")
        // Both overrides only enlarge the text to 17sp, so the collapsed spinner and its drop-down
        // rows match the date labels.
        val adapter = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ss) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getView(position, convertView, parent)
                (v as TextView).textSize = 17f
                return v
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                // The row is built through super.getView, from the same item layout as the
                // collapsed view, and then gets 16dp padding on every side so drop-down rows are
                // taller.
                val v = super.getView(position, convertView, parent)
                v.setPadding(DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f), DisplayUtil.dp2px(16f))
                (v as TextView).textSize = 17f
                return v
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = findViewById<Spinner>(R.id.sp_history_search_status)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The first entry means no status filter; the others map to status codes "0".."9"
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Example: position 6 ("用章完成") stores "5"; position 0 clears the filter.
                when (position) {
                    0 -> status = ""
                    1 -> status = "0"
                    2 -> status = "1"
                    3 -> status = "2"
                    4 -> status = "3"
                    5 -> status = "4"
                    6 -> status = "5"
                    7 -> status = "6"
                    8 -> status = "7"
                    9 -> status = "8"
                    10 -> status = "9"
                    else -> { }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * The dialog opens on today, cannot go earlier than 2016-01-01 and shows only year, month and
     * day. The chosen date is stored nowhere but the label text, which checkInfoToSearch later
     * parses back.
     */
    private fun showDatePicker(textView: TextView) {
        val builder = TimePickerDialog.Builder()
                .setCallBack(object : OnDateSetListener {
                    override fun onDateSet(timePickerView: TimePickerDialog, millseconds: Long) {
                        // This must stay the same pattern as in checkInfoToSearch, or parsing the
                        // label text back into millis fails.
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                        val date = Date(millseconds)
                        val text = simpleDateFormat.format(date)
                        textView.text = text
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
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // The minimum comes from parsing a fixed literal, so it is midnight of that day in the
        // device time zone.
        val beginTime = simpleDateFormat.parse("2016-01-01")
        builder.setMinMillseconds(beginTime.time)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(ContextCompat.getColor(mContext, R.color.grey1))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setWheelItemTextSize(17)
                .build()
                .show(supportFragmentManager, "year_month_day")

    }

    private fun checkInfoToSearch() {
        val intent: Intent
        // A search is blocked only when the text is empty and neither date is picked. A status
        // chosen on its own does not count as a criterion, so a status-only search is refused.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_history_search_history_content).text.toString())
                && TextUtils.equals(findViewById<DrawableTextView>(R.id.tv_history_search_time_begin).text.toString(),
                        "请选择开始时间") &&
                TextUtils.equals(findViewById<DrawableTextView>(R.id.tv_history_search_time_end).text.toString(),
                        "请选择结束时间")
                ) {
            ShowToast.shortTime("请至少选择一个搜索条件")
            return
        }
        // The order check runs only when both dates are picked. A one-sided range passes straight
        // through.
        if (!(TextUtils.equals(findViewById<DrawableTextView>(R.id.tv_history_search_time_begin).text.toString(), "请选择开始时间")
                || TextUtils.equals(findViewById<DrawableTextView>(R.id.tv_history_search_time_end).text.toString(), "请选择结束时间"))) {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            var longBegin : Long = 0
            var longEnd : Long = 0
            // If the begin text fails to parse, both values stay 0 and the check below passes. If
            // only the end fails, the begin is greater than 0 and the search is refused.
            try {
                longBegin = simpleDateFormat.parse(findViewById<DrawableTextView>(R.id.tv_history_search_time_begin).text.toString()).time
                longEnd = simpleDateFormat.parse(findViewById<DrawableTextView>(R.id.tv_history_search_time_end).text.toString()).time
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // Example: begin 2018-05-02 and end 2018-05-01 give a larger begin value and show the
            // toast. Equal dates are allowed.
            if (longBegin > longEnd) {
                ShowToast.shortTime("开始时间不能大于结束时间")
                return
            }
        }
        intent = Intent(this, HistorySearchResultActivity::class.java)
        intent.putExtra("content", findViewById<EditText>(R.id.et_history_search_history_content).text.toString())
        intent.putExtra("status", status)
        // An unset date is sent as "" rather than as the prompt text, so the result screen
        // receives either yyyy-MM-dd or empty.
        intent.putExtra("begin", if (TextUtils.equals(findViewById<DrawableTextView>(R.id.tv_history_search_time_begin).text.toString(),
                "请选择开始时间")) "" else findViewById<DrawableTextView>(R.id.tv_history_search_time_begin).text.toString())
        intent.putExtra("end", if (TextUtils.equals(findViewById<DrawableTextView>(R.id.tv_history_search_time_end).text.toString(),
                "请选择结束时间")) "" else findViewById<DrawableTextView>(R.id.tv_history_search_time_end).text.toString())
        startActivity(intent)
    }
}
