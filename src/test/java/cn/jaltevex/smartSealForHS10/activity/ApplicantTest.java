package cn.jaltevex.smartSealForHS10.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;

import com.google.gson.JsonObject;

import org.junit.Before;

/** Base of the applicant's history, review and notice tests: logged in as "common", and row helpers. */
abstract class ApplicantTest extends AppTest {

    @Before
    public void logIn() {
        login("common", "123456");
    }

    /** A stored application, changed in place by the test or the server. */
    protected JsonObject application(String id) {
        return server.store.find("applications", "sealApplyId", id);
    }

    /** Copies of an application under new ids ("id-1", "id-2"...), as the server would hold more. */
    protected void copies(String id, int count) {
        for (int i = 1; i <= count; i++) {
            JsonObject copy = application(id).deepCopy();
            copy.addProperty("sealApplyId", id + "-" + i);
            server.store.list("applications").add(copy);
        }
    }

    /** Lays the screen out, so that its lists bind their rows (and ask for more when at the end). */
    protected static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The row at the position, scrolled to and bound. */
    protected static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }
}
