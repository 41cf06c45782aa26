/*
 * Base for the SDK tests. Each test builds the example host activity and runs it to resumed before
 * it starts. Native graphics mode makes Bitmap encoding and decoding produce real bytes, so sizes
 * and widths can be asserted. Helpers grant the permissions and read the host's results list,
 * where the last entry is the newest. Others assert an error and its extra, or play a picker with
 * a generated picture.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.caltanix.sdk.example.ExampleActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Starts the example host for each test, as a game starts its activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HostTest {
    protected ActivityController<ExampleActivity> host;
    protected ExampleActivity activity;

    @Before
    public void startHost() throws Exception {
        // FileProvider caches its roots statically, and every test has new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it must be made accessible before it can be cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // setup runs create, start and resume, so the host is the resumed activity when each test
        // begins.
        host = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = host.get();
    }

    protected void grant() {
        // Tests that skip this call exercise the no-permission branches.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    protected Object lastResult() {
        List<Object> results = activity.results;
        // Throws when no result has arrived yet, since the index is then -1.
        return results.get(results.size() - 1);
    }

    protected void assertFailed(CGError error, String extra) {
        // Same, not equal: the callback hands over the enum constant itself. Its extra reflects
        // the last setExtra call.
        assertSame(error, lastResult());
        assertTrue(error.toJsonString(), error.toJsonString().contains(extra));
    }

    /** Plays the picker: writes a picture to the files folder, hands back its content Uri and returns the picture. */
    protected File pickPicture(IntentForResult picker, String name) throws Exception {
        File picked = picture(new File(activity.getFilesDir(), name), 8, 8);
        // The authority is the package name plus ".fileprovider", as in FileUtil.getUriForContent.
        Uri uri = Uri.parse("content://com.caltanix.sdk.fileprovider/files/" + name);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return picked;
    }

    /** Writes a PNG of random pixels, which compresses badly. */
    protected static File picture(File file, int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        // The fixed seed writes the same pixels on each run, which keeps sizes such as 137 KB for
        // 200 by 200 stable.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Fully opaque, with a random 24-bit colour per pixel.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
