/*
 * Tests `StampListActivity`, the list of approved applications a logged-in user can stamp with.
 * The tests seed `server.store` and wait with `runUntil` for the asynchronous loads, then lay the
 * list out before reading rows. They cover 20-row paging, search through a fragment holding a
 * second list, and the stamp button's routing: to `StampActivity`, to `StampTimeLimitActivity`
 * with the application's end time, to nothing for another user's application, or to a refusal
 * toast when the seal is already stamping.
 */
package cn.jaltevex.smartSealForHS10.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.StampActivity;
import cn.jaltevex.smartSealForHS10.activity.StampListActivity;
import cn.jaltevex.smartSealForHS10.activity.StampTimeLimitActivity;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The approved applications to stamp with: list, paging, search, and the way to stamping. */
public class StampListFragmentTest extends AppTest {

    @Test
    public void theApprovedApplicationsAreListedPagedAndSearched() {
        // 22 copies of a-1 under new ids, together with the seeded applications this user sees,
        // make 24 rows: a full first page of 20 and 4 more.
        for (int i = 0; i < 22; i++) {
            JsonObject copy = application("a-1").deepCopy();
            copy.addProperty("sealApplyId", "b-" + i);
            server.store.list("applications").add(copy);
        }
        // A unique date on a-2 makes the date search below match that application alone.
        application("a-2").addProperty("applyDate", "2026-11-15 09:00:00");
        login("common", "123456");
        StampListActivity screen = start(StampListActivity.class, new Intent(app(), StampListActivity.class));
        RecyclerView list = screen.findViewById(R.id.rv_stamp_list);
        runUntil("the first page", () -> list.getAdapter().getItemCount() == 20);
        // Rows are bound only after a measure and layout; `row` relies on this.
        layout(list);
        // Row 0 shows a use count and row 1 shows a date range, so the title differs by
        // application kind.
        assertEquals("可用次数:3/3次", rowText(list, 0, R.id.tv_stamp_list_reason_title));
        assertEquals("2026-01-01至2030-12-31", rowText(list, 1, R.id.tv_stamp_list_reason_title));
        assertEquals("合同类", rowText(list, 1, R.id.tv_stamp_list_reason));
        // Scrolling to the end of the first page triggers the second page's load.
        list.scrollBy(0, 5000);
        runUntil("the next page", () -> list.getAdapter().getItemCount() == 24);

        type(screen, R.id.et_stamp_list_search_info, "2026-11-15");
        click(screen, R.id.tv_stamp_list_search);
        // The search results live in a fragment shown after the tap, so its list exists only once
        // that fragment is attached.
        runUntil("the search fragment", () -> screen.findViewById(R.id.rv_stamp_search_list) != null);
        RecyclerView found = screen.findViewById(R.id.rv_stamp_search_list);
        runUntil("the result", () -> found.getAdapter().getItemCount() == 1);
        layout(found);
        assertEquals("王用印", rowText(found, 0, R.id.tv_stamp_list_name));
        assertEquals("2026-01-01至2030-12-31", rowText(found, 0, R.id.tv_stamp_list_reason_title));
    }

    @Test
    public void anOperatorMayNotStampWithACommonUsersApplication() {
        login("operator", "123456");
        StampListActivity screen = start(StampListActivity.class, new Intent(app(), StampListActivity.class));
        RecyclerView list = screen.findViewById(R.id.rv_stamp_list);
        runUntil("the list", () -> list.getAdapter().getItemCount() == 3);
        layout(list);
        // The operator sees a common user's application with only its status, "审批通过", where the
        // operator's own shows "用印".
        assertEquals("审批通过", rowText(list, 0, R.id.tv_stamp_list_stamp));
        assertEquals("用印", rowText(list, 2, R.id.tv_stamp_list_stamp));
        // Only the tap on row 2 is expected to start a screen, so the next started intent must be
        // a-7's.
        tap(row(list, 0).findViewById(R.id.tv_stamp_list_stamp));
        tap(row(list, 2).findViewById(R.id.tv_stamp_list_stamp));
        Intent stamp = nextStarted(screen);
        assertEquals(StampActivity.class.getName(), stamp.getComponent().getClassName());
        assertEquals("a-7", stamp.getStringExtra("sealApplyId"));
        // The seal serial number passed on is the application's `embenedSn`.
        assertEquals(application("a-7").get("embenedSn").getAsString(), stamp.getStringExtra("equipSn"));
    }

    @Test
    public void aSearchedApplicationOpensTheScreenOfItsKindUnlessTheSealIsInUse() {
        login("common", "123456");
        StampListActivity screen = start(StampListActivity.class, new Intent(app(), StampListActivity.class));
        type(screen, R.id.et_stamp_list_search_info, "合同");
        click(screen, R.id.tv_stamp_list_search);
        runUntil("the search fragment", () -> screen.findViewById(R.id.rv_stamp_search_list) != null);
        RecyclerView found = screen.findViewById(R.id.rv_stamp_search_list);
        runUntil("the results", () -> found.getAdapter().getItemCount() == 2);
        layout(found);

        // Row 1 of the "合同" search is a-2, a time-limited application, so it opens the time-limit
        // screen with its end time.
        tap(row(found, 1).findViewById(R.id.tv_stamp_list_stamp));
        Intent timeLimited = nextStarted(screen);
        assertEquals(StampTimeLimitActivity.class.getName(), timeLimited.getComponent().getClassName());
        assertEquals("a-2", timeLimited.getStringExtra("sealApplyId"));
        assertEquals("2030-12-31 18:00:00", timeLimited.getStringExtra("sealApplyEndTime"));
        tap(row(found, 0).findViewById(R.id.tv_stamp_list_stamp));
        assertEquals(StampActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // Marking the first seal as stamping a-7 makes the next tap on row 0 fail.
        JsonObject seal = server.store.list("equips").get(0).getAsJsonObject();
        seal.addProperty("portableStatusName", "inSeal");
        seal.addProperty("portableSealApplyId", "a-7");
        tap(row(found, 0).findViewById(R.id.tv_stamp_list_stamp));
        // The refusal arrives asynchronously, as a toast with a numeric code and the busy
        // application's id.
        runUntil("the refusal", () -> "8035-设备正在用印中：a-7".equals(toast()));
        // Nothing was started after the refusal.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }


    private JsonObject application(String id) {
        return server.store.find("applications", "sealApplyId", id);
    }

    private static void layout(View view) {
        // A fixed 1080 by 1920 exact measure gives the list room to bind the rows the tests read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static View row(RecyclerView list, int position) {
        // Returns null for unbound rows, so callers must call `layout` first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
