/*
 * For each role, logs in, opens the walkthrough list and records the indexes of its visible
 * entries, which must match the role's expected set. Each visible entry is then opened and paged
 * to its end. The test checks the page counter in the caption, that the back arrow is hidden on
 * the first page, that on the last page the next arrow hides and the back arrow shows, and that
 * quitting finishes the screen.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The feature walkthrough: the entries each role sees, each stepped through to its last page and closed. */
public class FeatureDemoActivityTest extends AppTest {

    @Test
    public void eachRoleStepsThroughItsWalkthroughs() {
        // Admin and operator see entries 0 to 2, common only entry 0, and auditor entries 3 and 4.
        walkthroughs("admin", asList(0, 1, 2));
        walkthroughs("operator", asList(0, 1, 2));
        walkthroughs("common", asList(0));
        walkthroughs("auditor", asList(3, 4));
    }

    private void walkthroughs(String username, List<Integer> expected) {
        login(username, "123456");
        FeatureDemoActivity demo = start(FeatureDemoActivity.class, new Intent(app(), FeatureDemoActivity.class));
        LinearLayout entries = demo.findViewById(R.id.ll_feature_demo_container);
        List<Integer> visible = new ArrayList<>();
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (shown(entries.getChildAt(i))) {
                visible.add(i);
            }
        }
        // The user name is the failure message, so a mismatch names the role.
        assertEquals(username, expected, visible);
        for (int entry : visible) {
            entries.getChildAt(entry).performClick();
            FeatureDemoDisplayActivity display = start(FeatureDemoDisplayActivity.class, nextStarted(demo));
            TextView caption = display.findViewById(R.id.tv_feature_demo_next);
            assertFalse(shown(display.findViewById(R.id.iv_feature_demo_back)));
            // The caption reads "page/total" then a newline; splitting "1/4\nText" on slash or
            // newline gives "1", "4", "Text", and index 1 is the total.
            String total = caption.getText().toString().split("[/\n]")[1];
            // Each click moves one page on; when the total is 1 the loop does not run and the
            // first page is already the last.
            for (int page = 2; page <= Integer.parseInt(total); page++) {
                click(display, R.id.fl_feature_demo_next);
                assertTrue(caption.getText().toString().startsWith(page + "/" + total + "\n"));
            }
            assertFalse(shown(display.findViewById(R.id.iv_feature_demo_next)));
            assertTrue(shown(display.findViewById(R.id.iv_feature_demo_back)));
            click(display, R.id.fl_feature_demo_quit);
            assertTrue(display.isFinishing());
        }
    }
}
