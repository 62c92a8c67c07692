/*
 * Checks that choosing low image quality makes later uploads smaller. The same generated photo is
 * queued and sent through UploadImageService once before and once after tapping the low option.
 * The byte sizes the fake server recorded for the two uploads are then compared. GlobalData is set
 * to JPEG and a quality value before the screen starts.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.db.DbControl;
import cn.jaltevex.smartSealForHS10.service.UploadImageService;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class ImageQualityActivityTest extends AppTest {

    @Test
    public void lowQualityMakesLaterUploadsSmaller() throws IOException {
        GlobalData.picType = "jpg";
        GlobalData.picQuality = 30;
        String photo = photo();
        ImageQualityActivity screen = start(ImageQualityActivity.class, new Intent(app(), ImageQualityActivity.class));
        // The first upload runs before any option is tapped, under the screen's starting choice.
        int high = uploadedSize("q-high", photo);
        click(screen, R.id.rb_image_quality_low);
        int low = uploadedSize("q-low", photo);
        assertTrue(high > low);
    }

    /** Queues the photo for an application as UploadImageService sends it, and returns the size that arrived. */
    private int uploadedSize(String applicationId, String photo) {
        // Queues one row in the local database carrying the application id and the photo's path
        // for the service to pick up.
        DbControl.getInstance().insertData("1", applicationId, "u-3", "0", photo);
        // create then startCommand with start id 1 runs the service once on the queued row.
        Robolectric.buildService(UploadImageService.class, new Intent(app(), UploadImageService.class)).create().startCommand(0, 1);
        // A one-element array lets the lambda hand back the match it finds.
        JsonElement[] image = new JsonElement[1];
        idleUntil("the upload", () -> {
            // Each upload uses its own application id, so the matching record is this upload's
            // even though the image list keeps every earlier one.
            for (JsonElement e : server.store.list("images")) {
                if (e.getAsJsonObject().get("taskId").getAsString().equals(applicationId)) {
                    image[0] = e;
                }
            }
            return image[0] != null;
        });
        return image[0].getAsJsonObject().get("size").getAsInt();
    }

    private static String photo() throws IOException {
        // The fixed seed gives the same photo on every run, and random pixels compress poorly, so
        // a change in quality shows clearly in the size.
        Random random = new Random(7);
        int[] pixels = new int[120 * 90];
        for (int i = 0; i < pixels.length; i++) {
            // OR with 0xff000000 makes every pixel opaque; nextInt(0x1000000) supplies the 24
            // colour bits.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        File file = new File(app().getFilesDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The photo is saved at quality 100, so any shrinking comes from the upload's own
            // compression.
            Bitmap.createBitmap(pixels, 120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }
}
