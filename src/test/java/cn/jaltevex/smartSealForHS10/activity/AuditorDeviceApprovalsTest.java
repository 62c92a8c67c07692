/*
 * Tests the auditor's device tab and the screens for approving unlock modes, take-outs and seal
 * changes against the fake server's in-memory store. Each test seeds records into a store list,
 * logs in with a set of authorities, then opens a list, a detail and a decision screen in turn.
 * Each newly started activity comes from the intent that the previous one started. Results are
 * checked both on screen and in the store records the decision changed.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jaltevex.smartSealForHS10.R;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The auditor's device tab and its approvals of unlock modes, take-outs and seal changes. */
public class AuditorDeviceApprovalsTest extends AuditorTestBase {
    /**
     * Authority names passed to loginAuditor. Each one unlocks one of the three device lists.
     */
    private static final String BOSS = "boss_mode_admin";
    private static final String TAKE_OUT = "take_out_mode_admin";
    private static final String CHANGE = "seal_replace_admin";

    /** A pending copy of a record of one of the device lists, the newest of its list. */
    private JsonObject pending(String list, String idField, String fromId, String id, String status) {
        // Deep-copies the seed record so that changing the id and status below leaves the original
        // row in the store unchanged.
        JsonObject copy = server.store.find(list, idField, fromId).deepCopy();
        copy.addProperty(idField, id);
        copy.addProperty("status", status);
        // The current time is later than any seeded createdDate, so the copy sorts first in a list
        // ordered newest first.
        copy.addProperty("createdDate", System.currentTimeMillis());
        server.store.list(list).add(copy);
        return copy;
    }

    @Test
    public void theDeviceTabOpensTheListsOfTheAuditorsAuthoritiesOnly() {
        // With only the unlock-mode authority, only the first tile opens its list. The other two
        // tiles show a no-permission toast instead.
        AuditorMainTabsActivity boss = loginAuditor(BOSS);
        click(boss, R.id.rl_auditor_device_manage_boss_main);
        started(boss, AuditorBossListActivity.class);
        click(boss, R.id.rl_auditor_device_manage_boss_pc_main);
        assertEquals("当前用户无审批章盾解锁权限", toast());
        click(boss, R.id.rl_auditor_device_manage_change_main);
        assertEquals("当前用户无审批换章权限", toast());

        // The opposite set of authorities: the unlock-mode tile is refused, and the take-out and
        // seal-change tiles open their lists.
        AuditorMainTabsActivity others = loginAuditor(TAKE_OUT, CHANGE);
        click(others, R.id.rl_auditor_device_manage_boss_main);
        assertEquals("当前用户无审批信印解锁权限", toast());
        click(others, R.id.rl_auditor_device_manage_boss_pc_main);
        started(others, AuditorBossPcListActivity.class);
        click(others, R.id.rl_auditor_device_manage_change_main);
        started(others, AuditorChangeListActivity.class);
    }

    @Test
    public void anUnlockModeIsRefusedWithAReasonFromItsDetail() {
        // The store starts with one unlock mode, b-1, so adding b-2 gives the two rows waited for
        // below.
        pending("bossModes", "bossId", "b-1", "b-2", "2").addProperty("applyReason", "周末加班用印");
        loginAuditor(BOSS);
        AuditorBossListActivity list = start(AuditorBossListActivity.class, new Intent(app(), AuditorBossListActivity.class));
        idleUntil("the unlock modes", () -> rows(list, R.id.rv_boss_list) == 2);
        // Row 0 is the new pending b-2, because it is the newest. Row 1 is the seeded b-1 with its
        // approved label.
        assertEquals("审核", text(row(list, R.id.rv_boss_list, 0), R.id.tv_stamp_list_stamp));
        assertEquals("审核通过", text(row(list, R.id.rv_boss_list, 1), R.id.tv_stamp_list_stamp));
        row(list, R.id.rv_boss_list, 0).performClick();
        AuditorBossDetailActivity detail = start(AuditorBossDetailActivity.class, started(list, AuditorBossDetailActivity.class));
        assertEquals("审核中", text(detail.getWindow().getDecorView(), R.id.auditor_boss_mode_detail_status));
        assertEquals("周末加班用印", text(detail.getWindow().getDecorView(), R.id.auditor_boss_mode_detail_reason));

        click(detail, R.id.auditor_tv_unlock_use);
        AuditorBossInstanceActivity decision = start(AuditorBossInstanceActivity.class, started(detail, AuditorBossInstanceActivity.class));
        // Choosing refuse and confirming with an empty reason must stop at a toast, before
        // anything is sent to the server.
        click(decision, R.id.rb_auditor_boss_refuse);
        click(decision, R.id.tv_auditor_boss_instance_ok);
        assertEquals("请输入原因", toast());
        type(decision, R.id.et_auditor_boss_instance_refuse, "时间不合适");
        click(decision, R.id.tv_auditor_boss_instance_ok);
        idleUntilToast("审批完成");
        assertTrue(decision.isFinishing());
        JsonObject b2 = server.store.find("bossModes", "bossId", "b-2");
        // The refusal moves b-2 from status "2" to "3" and stores the typed reason.
        assertEquals("3", b2.get("status").getAsString());
        assertEquals("时间不合适", b2.get("auditFailedReason").getAsString());
    }

    @Test
    public void aTakeOutIsApprovedFromItsDetail() {
        JsonObject takeOut = new JsonObject();
        takeOut.addProperty("tokeOutApplyId", "t-1");
        takeOut.addProperty("applicantUserName", "李操作");
        takeOut.addProperty("applicantReason", "外出签约");
        // createdDateStr is the value shown on the row. The row label keeps only hours and
        // minutes, so the seconds of this string are dropped.
        takeOut.addProperty("createdDate", 1796180400000L);
        takeOut.addProperty("createdDateStr", "2026-12-02 11:40:00");
        takeOut.addProperty("isValid", "0");
        takeOut.addProperty("status", "0");
        // The takeOuts list starts empty, so this one record gives the single row waited for
        // below.
        server.store.list("takeOuts").add(takeOut);
        loginAuditor(TAKE_OUT);
        AuditorBossPcListActivity list = start(AuditorBossPcListActivity.class, new Intent(app(), AuditorBossPcListActivity.class));
        idleUntil("the take-outs", () -> rows(list, R.id.rv_boss_pc_list) == 1);
        assertEquals("申请时间:2026-12-02 11:40", text(row(list, R.id.rv_boss_pc_list, 0), R.id.tv_stamp_list_reason_title));
        row(list, R.id.rv_boss_pc_list, 0).performClick();
        AuditorBossPcDetailActivity detail = start(AuditorBossPcDetailActivity.class, started(list, AuditorBossPcDetailActivity.class));
        assertEquals("审核中", text(detail.getWindow().getDecorView(), R.id.auditor_boss_mode_pc_detail_status));
        assertEquals("李操作", text(detail.getWindow().getDecorView(), R.id.auditor_boss_mode_pc_detail_apply));

        click(detail, R.id.auditor_tv_boss_pc_unlock_use);
        AuditorBossPcInstanceActivity decision = start(AuditorBossPcInstanceActivity.class, started(detail, AuditorBossPcInstanceActivity.class));
        // Confirming with no option changed approves the take-out, and no reason is needed.
        click(decision, R.id.tv_auditor_boss_pc_instance_ok);
        idleUntilToast("审批完成");
        assertTrue(decision.isFinishing());
        // Checked on the local takeOut object itself, because the store holds that same instance
        // and the approval updates it in place.
        assertEquals("1", takeOut.get("status").getAsString());
    }

    @Test
    public void theUnlockAndTakeOutListsPageOn() {
        // 24 copies plus the seeded b-1 make 25 unlock modes.
        for (int i = 0; i < 24; i++) {
            pending("bossModes", "bossId", "b-1", "b-x" + i, "1");
        }
        // 15 take-outs in a list that starts empty. Each createdDate differs by i, which gives the
        // records distinct times.
        for (int i = 0; i < 15; i++) {
            JsonObject takeOut = new JsonObject();
            takeOut.addProperty("tokeOutApplyId", "t-" + i);
            takeOut.addProperty("applicantUserName", "李操作");
            takeOut.addProperty("createdDate", 1796180400000L + i);
            takeOut.addProperty("createdDateStr", "2026-12-02 11:40:00");
            takeOut.addProperty("isValid", "0");
            takeOut.addProperty("status", "1");
            server.store.list("takeOuts").add(takeOut);
        }
        loginAuditor(BOSS, TAKE_OUT);
        AuditorBossListActivity unlocks = start(AuditorBossListActivity.class, new Intent(app(), AuditorBossListActivity.class));
        // The first request brings 20 unlock modes.
        idleUntil("the first page of unlock modes", () -> rows(unlocks, R.id.rv_boss_list) == 20);
        // Asking for row 19, the last of the first page, must lead to the rest loading, which
        // grows the list from 20 to 25 rows (5 more).
        row(unlocks, R.id.rv_boss_list, 19);
        idleUntil("the second page of unlock modes", () -> rows(unlocks, R.id.rv_boss_list) == 25);

        AuditorBossPcListActivity takeOuts = start(AuditorBossPcListActivity.class, new Intent(app(), AuditorBossPcListActivity.class));
        // Take-outs come 10 at a time, so 15 records take two requests: 10 rows, then 15.
        idleUntil("the first page of take-outs", () -> rows(takeOuts, R.id.rv_boss_pc_list) == 10);
        row(takeOuts, R.id.rv_boss_pc_list, 9);
        idleUntil("the second page of take-outs", () -> rows(takeOuts, R.id.rv_boss_pc_list) == 15);
    }

    @Test
    public void aSealChangeIsRefusedFromTheListAndItsDetailShowsWhy() {
        pending("sealChanges", "replaceSealApplyId", "c-1", "c-3", "0");
        loginAuditor(CHANGE);
        AuditorChangeListActivity list = start(AuditorChangeListActivity.class, new Intent(app(), AuditorChangeListActivity.class));
        // The seal-change list holds two seeded records plus c-3.
        idleUntil("the seal changes", () -> rows(list, R.id.rv_change_list) == 3);
        // Clicks the stamp button inside the row rather than the row itself, which opens the
        // decision screen directly instead of the detail screen.
        row(list, R.id.rv_change_list, 0).findViewById(R.id.tv_stamp_list_stamp).performClick();
        AuditorChangeInstanceActivity decision = start(AuditorChangeInstanceActivity.class, started(list, AuditorChangeInstanceActivity.class));
        click(decision, R.id.rb_auditor_change_refuse);
        type(decision, R.id.et_auditor_change_instance_refuse, "新章未备案");
        click(decision, R.id.tv_auditor_change_instance_ok);
        idleUntilToast("审批完成");
        assertTrue(decision.isFinishing());
        // The refusal moves c-3 from "0" to "2".
        assertEquals("2", server.store.find("sealChanges", "replaceSealApplyId", "c-3").get("status").getAsString());

        // A fresh list activity, so that its rows come from a new load that includes the changed
        // status.
        AuditorChangeListActivity again = start(AuditorChangeListActivity.class, new Intent(app(), AuditorChangeListActivity.class));
        idleUntil("the seal changes", () -> rows(again, R.id.rv_change_list) == 3);
        assertEquals("审核失败", text(row(again, R.id.rv_change_list, 0), R.id.tv_stamp_list_stamp));
        row(again, R.id.rv_change_list, 0).performClick();
        AuditorChangeDetailActivity detail = start(AuditorChangeDetailActivity.class, started(again, AuditorChangeDetailActivity.class));
        assertEquals("审核失败", text(detail.getWindow().getDecorView(), R.id.auditor_seal_change_detail_status));
        assertEquals("新章未备案", text(detail.getWindow().getDecorView(), R.id.auditor_seal_change_detail_fail_reason));
        // A refused seal change's detail shows its failure reason, and its bottom button shows the
        // cancel label.
        assertEquals("取消", text(detail.getWindow().getDecorView(), R.id.auditor_tv_stamp_detail_btn));
    }
}
