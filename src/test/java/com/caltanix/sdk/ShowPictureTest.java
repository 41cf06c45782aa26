/*
 * Checks PhotoUtil.showPicture. A valid bean opens a dialog whose content holds a PhotoView
 * showing the picture at its own size, with the bean's maximum and double-tap scales. A tap closes
 * the dialog and reports null to the host. A null context, a missing path or an absent file each
 * report FailedToShowPicture instead, and no dialog opens.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.caltanix.sdk.photoview.PhotoView;
import com.caltanix.sdk.photoview.ShowPictureBean;
import com.caltanix.sdk.utils.PhotoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

public class ShowPictureTest extends HostTest {
    @Test
    public void pictureShowsAndATapClosesIt() throws Exception {
        ShowPictureBean bean = new ShowPictureBean();
        bean.path = picture(new File(activity.getFilesDir(), "show.png"), 64, 48).getPath();
        bean.maximumMagnification = 4;
        bean.doubleClickMagnification = 2;
        PhotoUtil.getInstance().showPicture(activity, bean);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The PhotoView is the first child of the dialog's content frame.
        PhotoView photoView = (PhotoView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(64, photoView.getDrawable().getIntrinsicWidth());
        assertEquals(48, photoView.getDrawable().getIntrinsicHeight());
        assertEquals(4, photoView.getMaximumScale(), 0);
        assertEquals(2, photoView.getMediumScale(), 0);

        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one spot form a single tap. Idling the main looper for a
        // second lets the delayed single-tap message run, and PhotoView passes it on as a click.
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(dialog.isShowing());
        // Closing by tap adds null as the newest result.
        assertNull(lastResult());
    }

    @Test
    public void badInputShowsNothing() {
        PhotoUtil photoUtil = PhotoUtil.getInstance();
        photoUtil.showPicture(null, new ShowPictureBean());
        assertFailed(CGError.FailedToShowPicture, "context is null");
        photoUtil.showPicture(activity, new ShowPictureBean());
        assertFailed(CGError.FailedToShowPicture, "Missing required parameter");
        ShowPictureBean bean = new ShowPictureBean();
        bean.path = new File(activity.getFilesDir(), "missing.png").getPath();
        photoUtil.showPicture(activity, bean);
        assertFailed(CGError.FailedToShowPicture, "File does not exist");
        // One result per bad call, so none of them is reported twice.
        assertEquals(3, activity.results.size());
        // No dialog was created by any of the failed calls.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
