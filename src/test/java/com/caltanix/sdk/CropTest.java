/*
 * Plays the camera, picker and crop app for PhotoUtil's crop flows. It feeds each started intent a
 * result through the shadow activity. The camera flow starts with request code 994 and an output
 * Uri. Once the test writes a picture there, a crop intent with code 993 follows, taking that Uri
 * as its data. The pick flow starts with code 992 instead. The crop output path, or a
 * FailedToClipPhoto error, reaches the host's results.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.caltanix.sdk.utils.PhotoUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public class CropTest extends HostTest {
    private static final byte[] CROPPED = "cropped picture".getBytes();

    @After
    public void defaultCropParam() {
        // Crop parameters live on the PhotoUtil singleton, so they would carry into later tests.
        // This restores the 1:1, 800 by 800 values that the camera test asserts.
        PhotoUtil.getInstance().setCropParam(1, 1, 800, 800);
    }

    /** Plays the camera: writes a picture to the Uri it was given and returns. */
    private void takePicture(IntentForResult camera) throws Exception {
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // The camera's output is a content Uri, so it is opened through the content resolver, not
        // as a path.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(picture(new File(activity.getFilesDir(), "shot.png"), 8, 8).toPath()));
        }
        // receiveResult hands the result to the host for the request code that started this
        // intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    /** Plays the crop app: writes its output, if any, to the file Uri it was given and returns. */
    private void crop(IntentForResult crop, byte[] bytes) throws Exception {
        // The crop intent's output is a file Uri, so its path is written directly.
        File output = new File(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class).getPath());
        Files.write(output.toPath(), bytes);
        // No data intent comes back, so the result must be read from the output file.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void cameraThenCropGivesTheCroppedFile() throws Exception {
        grant();
        PhotoUtil.getInstance().launchCameraCrop();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(994, camera.requestCode);
        // Without the write grant, the camera app could not write to the content Uri.
        assertTrue((camera.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        takePicture(camera);

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(993, crop.requestCode);
        // The crop is fed the very Uri the camera wrote to.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class), crop.intent.getData());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        assertEquals(800, crop.intent.getIntExtra("outputX", 0));
        assertEquals(800, crop.intent.getIntExtra("outputY", 0));
        crop(crop, CROPPED);

        assertArrayEquals(CROPPED, Files.readAllBytes(new File((String) lastResult()).toPath()));
    }

    @Test
    public void pickThenCropWithCropParamGivesTheCroppedFile() throws Exception {
        grant();
        // An output width of 0 is left out of the crop intent, while the height of 600 is still
        // sent.
        PhotoUtil.getInstance().setCropParam(3, 2, 0, 600);
        PhotoUtil.getInstance().launchPickCrop();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(PhotoUtil.IMAGE_TYPES, picker.intent.getType());
        assertEquals(992, picker.requestCode);
        pickPicture(picker, "picked.png");

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(993, crop.requestCode);
        assertEquals(3, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(2, crop.intent.getIntExtra("aspectY", 0));
        assertFalse(crop.intent.hasExtra("outputX"));
        assertEquals(600, crop.intent.getIntExtra("outputY", 0));
        crop(crop, CROPPED);

        assertArrayEquals(CROPPED, Files.readAllBytes(new File((String) lastResult()).toPath()));
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        PhotoUtil photoUtil = PhotoUtil.getInstance();
        // Without grant, each launch fails at once with a "no Permission" extra for its step.
        photoUtil.launchCameraCrop();
        assertFailed(CGError.FailedToClipPhoto, "IMAGE_CAMERA: no Permission");
        photoUtil.launchPickCrop();
        assertFailed(CGError.FailedToClipPhoto, "IMAGE_PICK: no Permission");

        grant();
        photoUtil.launchCameraCrop();
        // A cancelled capture leaves no file to crop.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFailed(CGError.FailedToClipPhoto, "CAMERA_CODE: file is null");

        photoUtil.launchPickCrop();
        // A cancelled pick returns null data, which surfaces as a NullPointerException in the
        // extra.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFailed(CGError.FailedToClipPhoto, "IMAGE_PICKER_CODE:java.lang.NullPointerException");

        photoUtil.launchPickCrop();
        pickPicture(shadowOf(activity).getNextStartedActivityForResult(), "picked.png");
        // An empty crop output counts as no file.
        crop(shadowOf(activity).getNextStartedActivityForResult(), new byte[0]);
        assertFailed(CGError.FailedToClipPhoto, "file is null");
    }

    @Test
    public void noCropAppReachesTheCallback() throws Exception {
        grant();
        PhotoUtil.getInstance().launchCameraCrop();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // From here, starting an intent with no matching activity throws
        // ActivityNotFoundException. The camera has already started, so only the crop launch
        // fails, and it is reported under the camera step.
        shadowOf(activity.getApplication()).checkActivities(true);
        takePicture(camera);
        assertFailed(CGError.FailedToClipPhoto, "CAMERA_CODE:android.content.ActivityNotFoundException");
    }

    @Test
    public void everyStepIsLogged() {
        PhotoUtil.getInstance().launchPickCrop();
        // The failure is logged under the PhotoUtil tag at error level, with the method name and
        // the extra in the message.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("PhotoUtil").get(0);
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg, item.msg.contains("launchPickCrop") && item.msg.contains("IMAGE_PICK: no Permission"));
    }
}
