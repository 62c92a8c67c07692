/*
 * Updates the auditor first-instance screen when messages arrive on the handler's looper, reading
 * and writing views and fields of the owning activity. Message 3 runs in three passes. First it
 * copies flags from the activity's review detail into activity fields, giving blank ones a
 * default. Next it shows or hides option rows by out flag and equipment type, then sets each
 * switch from the stored flags. Last it applies overrides that only hold because they run after
 * the switches are set. Every step looks views up by id, so the layout must be inflated before any
 * message is handled.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.constants.GlobalData
import cn.jaltevex.smartSealForHS10.utils.LogUtil
import cn.jaltevex.smartSealForHS10.view.AutoSplitTextView
import cn.jaltevex.smartSealForHS10.widget.ShSwitchView

/**
 * Messages 1 and 2 hide review options; message 3 fills the form
 * from the loaded review detail.
 */
class AuditorFirstInstanceHandler(
    private val activity: AuditorFirstInstanceActivity,
    looper: Looper?
) : Handler(looper) {
    /**
     * Dispatches on msg.what; a null message or any other value changes nothing, because each
     * safe-call comparison then fails.
     */
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        if (msg?.what == 1) {
            activity.findViewById<RadioButton>(R.id.rb_auditor_approval).visibility = View.GONE
        } else if (msg?.what == 2) {
            // Hides the ratify option and checks approval instead; the nested check then also
            // checks refuse only if approval is hidden too, for example when message 1 was handled
            // before message 2.
            activity.findViewById<RadioButton>(R.id.rb_auditor_ratify).visibility = View.GONE
            activity.findViewById<RadioButton>(R.id.rb_auditor_approval).isChecked = true
            if (activity.findViewById<RadioButton>(R.id.rb_auditor_ratify).visibility == View.GONE) {
                if (activity.findViewById<RadioButton>(R.id.rb_auditor_approval).visibility == View.GONE) {
                    activity.findViewById<RadioButton>(R.id.rb_auditor_refuse).isChecked = true
                }
            }
        } else if (msg?.what == 3) {
            // The !! throws if the detail is still null, so message 3 must be sent only after the
            // activity has assigned it.
            activity.auditorReviewDetailBean!!.let {
                // The location text is shown and made clickable unless both coordinates are null;
                // one non-null coordinate is enough.
                if (!(null == it.latitude && null == it.longitude)) {
                    activity.findViewById<AutoSplitTextView>(R.id.tv_auditor_location).text = it.geogPosition
                    activity.findViewById<AutoSplitTextView>(R.id.tv_auditor_location).setOnClickListener(ShowLocationClickListener(activity))
                }
                // outFlag and type are copied without a default, so a blank value matches neither
                // "0" nor "1" in the branches below.
                activity.outFlag = it.embedEquipOutFlag
                LogUtil.d("----outFlag=" + activity.outFlag)
                activity.type = it.equipType
                LogUtil.d("----type=" + activity.type)
                // Blank or null flags become "0", so the later "0"/"1" comparisons have a defined
                // value; for example, a batchFlag of " " is stored as "0".
                activity.batchFlag = if (it.batchFlag.isNullOrBlank()) {
                    "0"
                } else {
                    it.batchFlag
                }
                activity.rfidFlag = if (it.rfidFlag.isNullOrBlank()) {
                    "0"
                } else {
                    it.rfidFlag
                }
                activity.sealBefore = if (it.photoPre.isNullOrBlank()) {
                    "0"
                } else {
                    it.photoPre
                }
                activity.sealIn = if (it.photoIn.isNullOrBlank()) {
                    "0"
                } else {
                    it.photoIn
                }
                activity.sealAfter = if (it.photoPost.isNullOrBlank()) {
                    "0"
                } else {
                    it.photoPost
                }
                activity.preCheck = if (it.preCheck.isNullOrBlank()) {
                    "0"
                } else {
                    it.preCheck
                }
                // Unlike the other fields, ascSnHub defaults to an empty string rather than "0".
                activity.ascSnHub = if (it.ascSnHub.isNullOrBlank()) {
                    ""
                } else {
                    it.ascSnHub
                }
                activity.autoPicture = if (it.autoPhoto.isNullOrBlank()) {
                    "0"
                } else {
                    it.autoPhoto
                }

                LogUtil.d("----ascSnHub=" + activity.ascSnHub)
                LogUtil.d("----GlobalData.isPreCheck=" + GlobalData.isPreCheck)
                // Visibility pass. With outFlag "0", the auto-picture row is hidden and the other
                // rows depend on type or the 10/30 equipment checks. With outFlag "1", the
                // auto-picture row is shown. Any other outFlag changes no visibility here.
                if (activity.outFlag == "0") {
                    activity.findViewById<LinearLayout>(R.id.ll_auditor_auto_picture).visibility = View.GONE
                    if (activity.type == "0") {
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_series).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_series).setOn(false)
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_rfid).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_rfid).setOn(false)
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_pic_before).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_pic_middle).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_pic_after).visibility = View.GONE
                    } else if (activity.is10Equip()) {
                        // The OCR row appears only when the global pre-check setting is "1", and
                        // its switch then mirrors this record's preCheck.
                        if (GlobalData.isPreCheck == "1") {
                            activity.findViewById<LinearLayout>(R.id.ll_auditor_ocr).visibility = View.VISIBLE
                            activity.findViewById<ShSwitchView>(R.id.sw_auditor_ocr).setOn(activity.preCheck == "1")
                        }
                        // This reads the raw detail batchFlag, not the defaulted activity field;
                        // the series-switch check near the end covers the case again after the
                        // switches are set.
                        if (it.batchFlag == "1") {
                            activity.findViewById<LinearLayout>(R.id.ll_auditor_pic_before).visibility = View.GONE
                            activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_before).setOn(false)
                        }
                    } else if (activity.is30Equip()) {
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_rfid).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_rfid).setOn(false)
                        if (GlobalData.isPreCheck == "1") {
                            activity.findViewById<LinearLayout>(R.id.ll_auditor_ocr).visibility = View.VISIBLE
                            activity.findViewById<ShSwitchView>(R.id.sw_auditor_ocr).setOn(activity.preCheck == "1")
                        }
                    }
                } else if (TextUtils.equals("1", activity.outFlag)) {
                    LogUtil.d("-------外带")
                    // For type "0", type "1" and the 10/30 equipment cases, this branch hides the
                    // rfid, before and middle rows with their switches off and turns the after
                    // switch on.
                    activity.findViewById<LinearLayout>(R.id.ll_auditor_auto_picture).visibility = View.VISIBLE
                    if (activity.type == "0") {
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_rfid).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_rfid).setOn(false)
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_pic_before).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_before).setOn(false)
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_pic_middle).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_middle).setOn(false)
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_after).setOn(true)
                    } else if (activity.type == "1") {
                        LogUtil.d("--------ms11")
                        // Type "1" also disables both take-out radio buttons so the choice cannot
                        // be changed.
                        activity.findViewById<RadioButton>(R.id.rb_auditor_take_out_no).isEnabled = false
                        activity.findViewById<RadioButton>(R.id.rb_auditor_take_out_yes).isEnabled = false
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_rfid).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_rfid).setOn(false)
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_pic_before).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_before).setOn(false)
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_pic_middle).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_middle).setOn(false)
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_after).setOn(true)
                    } else if (activity.is10Equip() || activity.is30Equip()) {
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_rfid).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_rfid).setOn(false)
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_pic_before).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_before).setOn(false)
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_pic_middle).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_middle).setOn(false)
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_after).setOn(true)
                    }
                }
                // Any outFlag other than "1", including blank or unknown values, checks the "no"
                // take-out option.
                if (activity.outFlag == "1") {
                    activity.findViewById<RadioButton>(R.id.rb_auditor_take_out_yes).isChecked = true
                } else {
                    activity.findViewById<RadioButton>(R.id.rb_auditor_take_out_no).isChecked = true
                }

                // Switch pass. Each switch follows its defaulted flag, which can undo states set
                // in the visibility pass. For example, with outFlag "1", type "0" and sealAfter
                // "0", the after switch turned on above is turned off again. A flag other than "0"
                // or "1" leaves its switch as the earlier pass set it.
                if (activity.batchFlag == "1") {
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_series).setOn(true)
                } else if (activity.batchFlag == "0") {
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_series).setOn(false)
                }
                if (activity.rfidFlag == "1") {
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_rfid).setOn(true)
                } else if (activity.rfidFlag == "0") {
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_rfid).setOn(false)
                }
                if (activity.sealBefore == "1") {
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_before).setOn(true)
                } else if (activity.sealBefore == "0") {
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_before).setOn(false)
                }
                if (activity.sealIn == "1") {
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_middle).setOn(true)
                } else if (activity.sealIn == "0") {
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_middle).setOn(false)
                }
                if (activity.sealAfter == "1") {
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_after).setOn(true)
                } else if (activity.sealAfter == "0") {
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_after).setOn(false)
                }
                // Unlike the chains above, the OCR and auto-picture switches are set whatever
                // their flag holds, so the OCR switch is set here even when its row was never made
                // visible.
                activity.findViewById<ShSwitchView>(R.id.sw_auditor_ocr).setOn(activity.preCheck == "1")
                activity.findViewById<ShSwitchView>(R.id.sw_auditor_auto_picture).setOn(activity.autoPicture == "1")
                // Overrides run last so they win over the switch pass: for type "0" without
                // take-out, the after photo is forced on and its switch disabled.
                if (activity.type == "0" && activity.outFlag == "0") {
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_after).setOn(true)
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_after).isEnabled = false
                }
                // Type "1" forces take-out to yes and locks both options, even when outFlag is "0"
                // and "no" was just checked above.
                if (activity.type == "1") {
                    activity.findViewById<RadioButton>(R.id.rb_auditor_take_out_yes).isChecked = true
                    activity.findViewById<RadioButton>(R.id.rb_auditor_take_out_no).isEnabled = false
                    activity.findViewById<RadioButton>(R.id.rb_auditor_take_out_yes).isEnabled = false
                }
                // This reads the switch state rather than batchFlag, so it sees the result of the
                // switch pass. For example, batchFlag "1" has turned the series switch on, so the
                // before-photo row is hidden and its switch reset even if sealBefore was "1".
                if (activity.is10Equip() && activity.outFlag == "0") {
                    if (activity.findViewById<ShSwitchView>(R.id.sw_auditor_series).isOn) {
                        activity.findViewById<LinearLayout>(R.id.ll_auditor_pic_before).visibility = View.GONE
                        activity.findViewById<ShSwitchView>(R.id.sw_auditor_pic_before).setOn(false)
                    }
                }
                // Re-hides rfid for 30 equipment without take-out, because the switch pass may
                // have turned the rfid switch back on from rfidFlag.
                if (activity.is30Equip() && activity.outFlag == "0") {
                    activity.findViewById<LinearLayout>(R.id.ll_auditor_rfid).visibility = View.GONE
                    activity.findViewById<ShSwitchView>(R.id.sw_auditor_rfid).setOn(false)
                }
            }
        }
    }
}
