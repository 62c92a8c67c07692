/*
 * Tests the first-instance decision on pending application a-3: approving, refusing, rejecting and
 * forwarding to another auditor. openDecision takes the normal path from the main tabs through the
 * check queue and waits until the decision screen has both loaded the application and preset its
 * take-out option. Only after that can the tests change options and confirm. Each outcome is
 * checked against the store record of a-3 after the toast confirming the decision.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.widget.ShSwitchView;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The first-instance decision on a pending application (a-3), reached from the check queue. */
public class AuditorFirstInstanceActivityTest extends AuditorTestBase {

    /** Opens the check queue and taps the decision button of its first application. */
    private AuditorFirstInstanceActivity openDecision(String... authorities) {
        // Logs in first, because loginAuditor returns the main tabs that the first-instance tile
        // is clicked on.
        AuditorMainTabsActivity home = loginAuditor(authorities);
        click(home, R.id.ll_auditor_seal_manage_first_instance_main);
        AuditorSearchResultActivity queue = start(AuditorSearchResultActivity.class, nextStarted(home));
        // The check queue is expected to hold only a-3.
        idleUntil("the check queue", () -> rows(queue, R.id.rv_auditor_seal) == 1);
        row(queue, R.id.rv_auditor_seal, 0).findViewById(R.id.tv_auditor_operator_first).performClick();
        AuditorFirstInstanceActivity decision = start(AuditorFirstInstanceActivity.class,
                started(queue, AuditorFirstInstanceActivity.class));
        // Waits for both the loaded detail bean and the checked take-out radio. The options are
        // set from the application after it loads, so checking them earlier could see the
        // defaults.
        idleUntil("the application's options", () -> decision.getAuditorReviewDetailBean() != null
                && ((RadioButton) decision.findViewById(R.id.rb_auditor_take_out_yes)).isChecked());
        return decision;
    }

    /**
     * Reads whether an ShSwitchView in the activity is switched on.
     */
    private static boolean on(Activity activity, int id) {
        return ((ShSwitchView) activity.findViewById(id)).isOn();
    }

    @Test
    public void approvalKeepsTheApplicationsOptionsAndTheApplicantSeesIt() {
        // Both properties are set on the store record before the decision screen opens, so that
        // the screen loads them.
        application("a-3").addProperty("autoPhoto", "1");
        application("a-3").addProperty("geogPosition", "示例公司办公楼");
        AuditorFirstInstanceActivity decision = openDecision(CHECK, REVIEW);
        // a seal of type 1 goes out with its applicant: take-out is fixed, the options come from the application
        assertFalse(decision.findViewById(R.id.rb_auditor_take_out_no).isEnabled());
        assertTrue(on(decision, R.id.sw_auditor_auto_picture));
        assertTrue(on(decision, R.id.sw_auditor_pic_after));
        // no other auditor to forward to
        assertFalse(shown(decision.findViewById(R.id.rb_auditor_approval)));
        // The location link passes the application's geogPosition on to the map screen unchanged.
        click(decision, R.id.tv_auditor_location);
        Intent map = started(decision, ShowLocationActivity.class);
        assertEquals("示例公司办公楼", map.getStringExtra("geogPosition"));

        click(decision, R.id.tv_auditor_first_instance_ok);
        idleUntilToast("审批完成");
        assertTrue(decision.isFinishing());
        JsonObject a3 = application("a-3");
        // Approval sets status "1" and records the logged-in auditor as authOperator. It also
        // keeps autoPhoto and sets the take-out flag to "1".
        assertEquals("1", a3.get("status").getAsString());
        assertEquals("赵审批", a3.get("authOperator").getAsString());
        assertEquals("1", a3.get("autoPhoto").getAsString());
        assertEquals("1", a3.get("embedEquipOutFlag").getAsString());
    }

    @Test
    public void refusalNeedsAReasonAndRejectionKeepsIt() {
        AuditorFirstInstanceActivity refuse = openDecision(CHECK);
        click(refuse, R.id.rb_auditor_refuse);
        assertTrue(shown(refuse.findViewById(R.id.ll_auditor_refuse)));
        // Confirming a refusal with no reason reaches the server, which answers with an error
        // toast. a-3 stays at status "0".
        click(refuse, R.id.tv_auditor_first_instance_ok);
        idleUntilToast("810-500:请填写拒绝理由");
        assertEquals("0", application("a-3").get("status").getAsString());

        // Opened directly with the sealApplyId extra instead of through the queue, so no login or
        // list is involved.
        AuditorFirstInstanceActivity reject = start(AuditorFirstInstanceActivity.class,
                new Intent(app(), AuditorFirstInstanceActivity.class).putExtra("sealApplyId", "a-3"));
        idleUntil("the application", () -> reject.getAuditorReviewDetailBean() != null);
        click(reject, R.id.rb_auditor_reject);
        type(reject, R.id.et_auditor_first_instance_reject, "附件不全");
        click(reject, R.id.tv_auditor_first_instance_ok);
        idleUntilToast("审批完成");
        // Rejection sets status "9" and stores the typed text as authFailReason.
        assertEquals("9", application("a-3").get("status").getAsString());
        assertEquals("附件不全", application("a-3").get("authFailReason").getAsString());
    }

    @Test
    public void forwardingGoesToTheAuditorChosenInTheApprovalList() {
        // Adds a second auditor, which makes the forwarding radio button available.
        addAuditor("u-20", "钱复核");
        AuditorFirstInstanceActivity decision = openDecision(CHECK);
        click(decision, R.id.rb_auditor_approval);
        type(decision, R.id.et_auditor_first_instance_approval, "请钱复核审批");
        click(decision, R.id.tv_auditor_first_instance_ok);
        // Forwarding without a chosen auditor stops at this toast.
        assertEquals("请选择审核人", toast());

        click(decision, R.id.ll_auditor_approval_trailer);
        // The chooser is started for a result, so it is read from the result-request queue rather
        // than from the started-activity queue.
        Intent choose = shadowOf(decision).getNextStartedActivityForResult().intent;
        AuditorApprovalActivity approval = start(AuditorApprovalActivity.class, choose);
        idleUntil("the next auditors", () -> rows(approval, R.id.rv_apply_seal_reason) == 1);
        row(approval, R.id.rv_apply_seal_reason, 0).performClick();
        assertTrue(approval.isFinishing());
        // Robolectric does not pass results between activities on its own, so the chooser's result
        // code and intent are handed to the decision screen by hand.
        shadowOf(decision).receiveResult(choose, shadowOf(approval).getResultCode(), shadowOf(approval).getResultIntent());
        assertEquals("钱复核", text(decision.getWindow().getDecorView(), R.id.tv_auditor_approval));

        click(decision, R.id.tv_auditor_first_instance_ok);
        idleUntilToast("审批完成");
        JsonObject a3 = application("a-3");
        // Forwarding keeps status "0" and makes u-20 the current taster. The typed remark becomes
        // the first audit record.
        assertEquals("0", a3.get("status").getAsString());
        assertEquals("u-20", a3.get("curTaster").getAsString());
        assertEquals("请钱复核审批", a3.getAsJsonArray("sealApplyAuditRecordList").get(0).getAsJsonObject()
                .get("applyAuditRemark").getAsString());
    }
}
