/*
 * Checks PhotoUtil.openGallery. A picker starts with code 996, and the picked picture's path
 * reaches the host's results. Failures arrive as FailedToOpenGallery: no permission, a cancelled
 * picker, and an empty picked file.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.caltanix.sdk.utils.PhotoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;

public class GalleryTest extends HostTest {
    private IntentForResult openGallery() {
        PhotoUtil.getInstance().openGallery(activity);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void pickedPictureReachesTheCallback() throws Exception {
        grant();
        IntentForResult picker = openGallery();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(PhotoUtil.IMAGE_TYPES, picker.intent.getType());
        assertEquals(996, picker.requestCode);
        File picture = pickPicture(picker, "gallery.png");

        // Bytes are compared, so the test holds whether the path it gets back names the picked
        // file or a copy.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File((String) activity.results.get(0)).toPath()));
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        PhotoUtil.getInstance().openGallery(activity);
        assertFailed(CGError.FailedToOpenGallery, "openGallery: no Permission");

        grant();
        // A cancelled picker is reported as no picture selected.
        shadowOf(activity).receiveResult(openGallery().intent, Activity.RESULT_CANCELED, null);
        assertFailed(CGError.FailedToOpenGallery, "No picture selected");

        File empty = new File(activity.getFilesDir(), "empty.png");
        empty.createNewFile();
        // An empty file picked through a file Uri fails at the copy step.
        shadowOf(activity).receiveResult(openGallery().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        assertFailed(CGError.FailedToOpenGallery, "Failed to storage folder");
    }
}
