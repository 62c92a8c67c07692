package cn.jaltevex.smartSealForHS10.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Helpers of the auditor's tests: an auditor with chosen authorities, the store's applications, rows. */
abstract class AuditorTestBase extends AppTest {
    static final String CHECK = "seal_apply_admin";
    static final String REVIEW = "seal_apply_review_admin";

    /** Logs in as the seed auditor holding only the given seal-use authorities; returns the home screen. */
    AuditorMainTabsActivity loginAuditor(String... authorities) {
        JsonArray names = new JsonArray();
        for (String authority : authorities) {
            names.add(authority);
        }
        server.store.find("users", "username", "auditor").add("authorityName", names);
        return start(AuditorMainTabsActivity.class, login("auditor", "123456"));
    }

    JsonObject application(String id) {
        return server.store.find("applications", "sealApplyId", id);
    }

    /** Adds copies of an application under new ids. */
    void copyApplication(String id, int count) {
        for (int i = 0; i < count; i++) {
            JsonObject copy = application(id).deepCopy();
            copy.addProperty("sealApplyId", id + "-" + i);
            server.store.list("applications").add(copy);
        }
    }

    /** A second auditor (check authority) to forward to. */
    void addAuditor(String id, String realName) {
        JsonObject other = server.store.find("users", "username", "auditor").deepCopy();
        other.addProperty("id", id);
        other.addProperty("username", id);
        other.addProperty("realName", realName);
        server.store.list("users").add(other);
    }

    /** Lays the screen out, so its lists make their rows. */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    static int rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row of a list at an adapter position, laid out. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        layout(activity);
        list.scrollToPosition(position);
        layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.title_bar_title);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void idleUntilToast(String text) {
        idleUntil("the toast " + text, () -> text.equals(toast()));
    }

    /** The started activity's intent, checked for its class. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent next = nextStarted(from);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return next;
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
