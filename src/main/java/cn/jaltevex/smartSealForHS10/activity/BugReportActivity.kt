/*
 * Screen for reporting a device fault or cancelling a report: the user picks a fault type on a
 * child screen, types a description, and then submits or cancels the report over HTTP. Both
 * actions need Bluetooth switched on, a connected device and a self-check status of "0". If the
 * device is not connected, the user is offered a reconnect to the stored MAC address. A broadcast
 * receiver, registered in onCreate and removed in onDestroy, tracks the connection and closes the
 * screen once the device reports entering or leaving repair mode.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.bean.LoginBean
import cn.jaltevex.smartSealForHS10.constants.GlobalData
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService
import cn.jaltevex.smartSealForHS10.utils.BlueToothScanUtil
import cn.jaltevex.smartSealForHS10.utils.ControlUtil
import cn.jaltevex.smartSealForHS10.utils.LogUtil
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ParseBluetoothData
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import cn.jaltevex.smartSealForHS10.utils.ShowDialog
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.utils.TextLengthWatch

import com.google.gson.Gson

class BugReportActivity : TitleBarActivity(), BlueToothScanUtil.StopSearchListener {
    /**
     * This stays empty until onActivityResult receives a choice from BugReportTypeActivity, and
     * postSubmit refuses to send while it is still empty.
     */
    private var bugTypeId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bug_report)
        setTitleBarText("故障报修")
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED")
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE")
        registerAppReceiver(bluetoothReceiver, intentFilter)
        //取保存的设备 mac 地址
        val loginBean = Gson().fromJson(SPUtil.getString("login_json"), LoginBean::class.java)
        val equipRegisterInfo = loginBean.getEquipRegisterInfo()
        macAddress = equipRegisterInfo.getBlueToothMac()
        sn = SPUtil.getString("coreSn")
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(bluetoothReceiver)
    }

    fun initView() {
        // The LengthFilter caps input at 300 characters, so the counter can reach exactly 300 but
        // never pass it. That is why testing for equality is enough to turn the counter red.
        findViewById<EditText>(R.id.bug_context).setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(300)))
        findViewById<EditText>(R.id.bug_context).addTextChangedListener(TextLengthWatch(300))
        findViewById<EditText>(R.id.bug_context).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // The current length is formatted into number_limit_300. For example, 120 typed
                // characters show in black, and 300 show in red.
                findViewById<TextView>(R.id.tv_number_limit).setText(String.format(getString(R.string.number_limit_300), s.toString().length))
                if (s.toString().length == 300) {
                    findViewById<TextView>(R.id.tv_number_limit).setTextColor(Color.RED)
                } else {
                    findViewById<TextView>(R.id.tv_number_limit).setTextColor(Color.BLACK)
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_bug_report_type).setOnClickListener {
            startActivityForResult(
                Intent(mContext, BugReportTypeActivity::class.java),
                BUG_REPORT_TYPE
            )
        }
        findViewById<TextView>(R.id.btn_bug_submit).setOnClickListener {
            // If Bluetooth is off, the system enable prompt is started with the UNLOCK code, and
            // onActivityResult closes this screen if the user declines.
            if (!BlueToothScanUtil.isBlueToothOpened()) {
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), UNLOCK)
                return@setOnClickListener
            }
            if (GlobalData.isConnect) {
                // A report is sent only while the device is connected and the self-check status
                // equals "0". Any other status just shows an error toast.
                if ("0" == GlobalData.selfCheckStatus) {
                    LogUtil.d("" + GlobalData.isConnect.toString())
                    postSubmit()
                } else {
                    ShowToast.shortTime("846-设备异常，请联系管理员! ")
                }
            } else {
                ShowDialog.showSelectDialog(
                    mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "",
                    View.OnClickListener {
                        // Once the scan ends, onStopped closes this progress dialog. The receiver
                        // marks the link as connected when GATT services are discovered.
                        mProcessDialog.setTitle("正在连接蓝牙").showNormal()
                        blueToothScanUtil.setMacAddress(macAddress)
                        blueToothScanUtil.startSearchBlueDevice()
                        blueToothScanUtil.setStopSearchListener(this@BugReportActivity)
                    })
            }
        }
        // This uses the same Bluetooth, connection and self-check checks as submit, but it calls
        // postRevert and uses its own error code.
        findViewById<TextView>(R.id.btn_bug_revert).setOnClickListener {
            if (!BlueToothScanUtil.isBlueToothOpened()) {
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), UNLOCK)
                return@setOnClickListener
            }
            if (GlobalData.isConnect) {
                if ("0" == GlobalData.selfCheckStatus) {
                    LogUtil.d("" + GlobalData.isConnect.toString())
                    postRevert()
                } else {
                    ShowToast.shortTime("847-设备异常，请联系管理员! ")
                }
            } else {
                ShowDialog.showSelectDialog(
                    mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "",
                    View.OnClickListener {
                        mProcessDialog.setTitle("正在连接蓝牙").showNormal()
                        blueToothScanUtil.setMacAddress(macAddress)
                        blueToothScanUtil.startSearchBlueDevice()
                        blueToothScanUtil.setStopSearchListener(this@BugReportActivity)
                    })
            }
        }
    }

    /**
     * Validation runs before any dialog or network call. The fault type is checked first, then the
     * description, and each failure shows its own toast and returns. The request body sends
     * failureType "1" with the chosen type id, the text and the stored user id.
     */
    private fun postSubmit() {
        val failureDescription = findViewById<EditText>(R.id.bug_context).getText().toString()
        if (TextUtils.isEmpty(bugTypeId)) {
            ShowToast.shortTime("请选择故障类型")
            return
        }
        if (TextUtils.isEmpty(failureDescription)) {
            ShowToast.shortTime("故障描述不能为空")
            return
        }
        mProcessDialog.setTitle("正在设置维修模式").showNormal()
        val map = HashMap<String, String>()
        val userId = SPUtil.getString("user_id")
        map["userId"] = userId
        map["failureType"] = "1"
        map["selectFaultType"] = bugTypeId
        map["failureDescription"] = failureDescription
        postJsonEnqueue("/api/v1/public/failure/create", map, object : OkHttpUtil.NetCallBack {
            // On success the dialog closes, ControlUtil().repairMode() is sent while the link is
            // still up, then the Bluetooth link is dropped, the fix-mode flag is set and the
            // screen finishes.
            override fun onSucceed(json: String) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("设备故障报修成功")
                ControlUtil().repairMode()
                BluetoothLeService.disconnect()
                GlobalData.isInFixMode = true//进入维修模式
                finish()
            }

            override fun onFailed(reason: String) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("848-$reason")
            }
        })
    }

    private fun postRevert() {
        mProcessDialog.setTitle("正在撤销维修模式").showNormal()
        // The cancel request carries an empty body. Unlike submit, a successful cancel keeps the
        // screen open and does not disconnect; it clears the flag and then calls workMode().
        postJsonEnqueue("/api/v1/public/failure/cancel", HashMap<String, String>(1), object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("撤销故障报修成功")
                GlobalData.isInFixMode = false//退出维修模式
                ControlUtil().workMode()//撤销故障报修后发送工作模式指令
            }

            override fun onFailed(reason: String) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("849$reason")
            }
        })
    }

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Service discovery counts as a finished connection. The reconnect progress dialog
            // closes, and GlobalData.isConnect, which the buttons check, becomes true.
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED" == action) {
                mProcessDialog.dismiss()
                GlobalData.isConnect = true
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE" == action) {
                // Either of the two repair-mode replies recognised by ParseBluetoothData finishes
                // this screen, and any other data is ignored.
                val data = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA")
                if (ParseBluetoothData.isRepairMode(data)) {
                    LogUtil.d("Device has been set to repair mode.")
                    finish()
                } else if (ParseBluetoothData.isCloseRepairMode(data)) {
                    LogUtil.d("Device has been set to work mode.")
                    finish()
                }
            }
        }
    }

    /**
     * Only a timeout shows the failure toast. Any other stop just closes the dialog.
     */
    override fun onStopped(timeout: Boolean) {
        mProcessDialog.dismiss()
        if (timeout) ShowToast.shortTime("850-连接设备失败")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the user declines the Bluetooth enable prompt, the screen finishes.
        if (requestCode == UNLOCK && resultCode == Activity.RESULT_CANCELED) {
            finish()
        }
        // A choice is accepted only with RESULT_OK and a non-null intent. The id is kept for
        // postSubmit, and the name is shown in the type row.
        if (requestCode == BUG_REPORT_TYPE && resultCode == Activity.RESULT_OK && null != data) {
            bugTypeId = data.getStringExtra("which_bug_report_type_id")
            val bugTypeName = data.getStringExtra("which_bug_report_type_name")
            findViewById<TextView>(R.id.tv_bug_report_type).setText(bugTypeName)
            LogUtil.d("选择报修类型 $bugTypeId $bugTypeName")
        }
    }

    /**
     * These request codes keep the fault-type picker and the Bluetooth enable prompt apart in
     * onActivityResult.
     */
    companion object {
        private const val BUG_REPORT_TYPE = 1993
        private const val UNLOCK = 1992
    }
}
