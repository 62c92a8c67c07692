/*
 * Tests the detail of application a-5 as opened from the history list: its fields, and the screens
 * it links to for the avatar, approval history, attachments and stamp records. Before the login,
 * the test adds an avatar path and one attachment to a-5's store record so the detail can show
 * them. Each link is checked through the extras of the intent it starts. The stamp-record link is
 * then opened to check it in its read-only mode.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.pelveno.localalbum.ui.PagerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;

/** An application's detail (a-5, stamped once, awaiting re-review), opened from the history. */
public class AuditorSealDetailActivityTest extends AuditorTestBase {

    @Test
    public void detailShowsTheApplicationAndOpensItsRecordsAttachmentsAndAvatar() {
        JsonObject a5 = application("a-5");
        a5.addProperty("applicantUserAvatar", "/files/avatar-u-3.jpg");
        JsonObject attachment = new JsonObject();
        attachment.addProperty("path", "files/contract.pdf");
        attachment.addProperty("originalName", "合同.pdf");
        JsonArray attachments = new JsonArray();
        attachments.add(attachment);
        // attachList replaces any list a-5 already had with this single attachment.
        a5.add("attachList", attachments);
        AuditorMainTabsActivity home = loginAuditor(CHECK, REVIEW);
        click(home, R.id.rl_auditor_seal_manage_history_main);
        AuditorSealHistoryActivity history = start(AuditorSealHistoryActivity.class, nextStarted(home));
        idleUntil("the history", () -> rows(history, R.id.rv_auditor_seal) == 6);
        // The history is expected to hold six applications, with a-5 as row 3.
        row(history, R.id.rv_auditor_seal, 3).performClick();
        AuditorSealDetailActivity detail = start(AuditorSealDetailActivity.class,
                started(history, AuditorSealDetailActivity.class));
        View screen = detail.getWindow().getDecorView();
        idleUntil("the detail", () -> "王用印".equals(text(screen, R.id.tv_auditor_seal_detail_name)));
        assertEquals("用章完成", text(screen, R.id.tv_auditor_seal_detail_status));
        assertEquals("限次", text(screen, R.id.tv_auditor_seal_detail_seal_type));
        assertEquals("赵审批", text(screen, R.id.tv_auditor_seal_detail_first_instance));
        // The review section is shown and the first-instance section is hidden.
        assertTrue(shown(detail.findViewById(R.id.tv_auditor_review)));
        assertFalse(shown(detail.findViewById(R.id.tv_auditor_first_instance)));

        click(detail, R.id.riv_auditor_seal_detail_avatar);
        // FILE_LIST holds a serialized list of local files, so the cast to a generic list is
        // unchecked.
        @SuppressWarnings("unchecked")
        List<LocalImageHelper.LocalFile> avatar = (List<LocalImageHelper.LocalFile>)
                started(detail, PagerView.class).getSerializableExtra("FILE_LIST");
        assertEquals("/files/avatar-u-3.jpg", avatar.get(0).getOriginalUri());
        click(detail, R.id.tv_auditor_seal_detail_approval_history);
        // a-5 has one approval record, and it is passed as a parcelable list.
        assertEquals(1, started(detail, HistoryApprovalRecordsActivity.class)
                .getParcelableArrayListExtra("history_stamp_records").size());
        click(detail, R.id.rl_auditor_seal_detail_enclosure_preview);
        // The attachments go as one JSON string, so the check only looks for the file name inside
        // it.
        assertTrue(started(detail, EnclosureListActivity.class).getStringExtra("beanJson").contains("合同.pdf"));

        click(detail, R.id.rl_auditor_seal_record);
        Intent records = started(detail, AuditorReviewActivity.class);
        // The default of true makes this assertion fail when the extra is missing, not only when
        // it is true.
        assertFalse(records.getBooleanExtra("isButton", true));
        AuditorReviewActivity stamps = start(AuditorReviewActivity.class, records);
        assertEquals("盖章记录", title(stamps));
        // With isButton false the screen takes the stamp-record title and hides its decision
        // buttons.
        assertFalse(shown(stamps.findViewById(R.id.ll_auditor_review_button)));
        idleUntil("the stamp record", () -> rows(stamps, R.id.rv_auditor_operator_review) == 1);
        View stamp = row(stamps, R.id.rv_auditor_operator_review, 0);
        assertEquals("图片上传完成", text(stamp, R.id.tv_auditor_review_status));
        assertEquals("示例公司办公楼", text(stamp, R.id.tv_auditor_review_location));
    }
}
