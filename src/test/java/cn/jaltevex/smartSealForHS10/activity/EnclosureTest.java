/*
 * Tests the attachment list reached from the detail of application a-5. A text document and an
 * image are downloaded and rendered in the file view. An office file is handed to an external WPS
 * app, but only once the package manager reports a launcher activity for it; before that the
 * screen asks for the app to be installed. attachments follows the real navigation from detail to
 * list, open taps a row and starts the file view it launched, and find searches a view tree for
 * the first view of a given type.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class EnclosureTest extends ApplicantTest {

    /** The attachment list as the detail of a-5 opens it. */
    private EnclosureListActivity attachments() {
        HistoryDetailsActivity detail = start(HistoryDetailsActivity.class,
                new Intent(app(), HistoryDetailsActivity.class).putExtra("sealApplyId", "a-5"));
        // Waiting for the loaded state label means the detail's data, including its attachment
        // entry, is in place before the click.
        idleUntil("the detail", () -> "用印完成".equals(text(detail.getWindow().getDecorView(), R.id.tv_history_detail_state)));
        click(detail, R.id.rl_history_detail_enclosure_preview);
        return start(EnclosureListActivity.class, nextStarted(detail));
    }

    /** Opens the file view as the list's tap on the row starts it. */
    private FileDisplayActivity open(EnclosureListActivity list, int position) {
        row(list, R.id.rv_enclosure_list, position).performClick();
        return start(FileDisplayActivity.class, nextStarted(list));
    }

    @Test
    public void aDocumentIsDownloadedAndShownInTheFileView() {
        FileDisplayActivity file = open(attachments(), 0);
        // The file view receives the file's full URL on the fake server.
        assertEquals(serverUrl + "/api/v1/public/file/attach/contract.txt", file.getIntent().getSerializableExtra("path"));
        View reader = file.findViewById(R.id.mSuperFileView);
        // The file view fills only after the download finishes, so the test polls until a TextView
        // appears anywhere in it.
        idleUntil("the document's text", () -> find(reader, TextView.class) != null);
        assertTrue(((TextView) find(reader, TextView.class)).getText().toString().contains("甲方：示例公司"));
    }

    @Test
    public void anImageShowsInTheFileViewAndAnOfficeFileGoesToTheOfficeApp() {
        EnclosureListActivity list = attachments();
        View reader = open(list, 1).findViewById(R.id.mSuperFileView);
        idleUntil("the picture", () -> find(reader, ImageView.class) != null);
        // The cast requires a bitmap-backed drawable; a non-null bitmap shows the picture was
        // decoded.
        assertNotNull(((BitmapDrawable) ((ImageView) find(reader, ImageView.class)).getDrawable()).getBitmap());

        // With no WPS app known to the package manager, tapping the office file only shows the
        // install toast.
        row(list, R.id.rv_enclosure_list, 2).performClick();
        assertEquals("请安装WPS查看附件", toast());

        // Registering the activity with a MAIN/LAUNCHER filter makes the app discoverable, so the
        // same tap now starts it.
        ComponentName wps = new ComponentName("cn.wps.moffice_eng", "cn.wps.moffice_eng.Launcher");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addActivityIfNotPresent(wps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(wps, launcher);
        row(list, R.id.rv_enclosure_list, 2).performClick();
        Intent office = nextStarted(list);
        assertEquals("cn.wps.moffice_eng", office.getComponent().getPackageName());
        // The office app is given the file's server URL directly and asked to open it read-only.
        assertEquals(serverUrl + "/api/v1/public/file/attach/quote.wps", office.getDataString());
        assertEquals("ReadOnly", office.getStringExtra("OpenMode"));
    }

    /** The first view of the type in the tree, or null. */
    static View find(View view, Class<? extends View> type) {
        // The node itself is tested before its children, so a matching ViewGroup is returned
        // without searching inside it; children are visited depth first in index order.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
