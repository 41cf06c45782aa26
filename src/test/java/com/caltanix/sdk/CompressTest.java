/*
 * Drives PhotoUtil.compressedPicture and checks what reaches its compress listener. The listener
 * converts each call to an array and queues it, and compress waits for the next entry. The error
 * is turned into JSON at once, because its extra sits on a shared enum constant. The source is a
 * 200 by 200 picture of about 137 KB. Limits are chosen by source size, mode and scale, and the
 * listener must receive the expected error text, path and size.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.caltanix.sdk.utils.PhotoUtil;
import com.caltanix.sdk.utils.compressedpicture.CompressedPictureBean;
import com.caltanix.sdk.utils.compressedpicture.CompressedPictureBean.CompressionMode;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CompressTest extends HostTest {
    /** Each call of the listener: the error's JSON (read on the pool thread), the path, the size. */
    private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    private File source;
    private File text;

    @Before
    public void listen() throws Exception {
        PhotoUtil.getInstance().setCompressListener((cgError, path, fileSize) ->
                calls.add(new Object[]{cgError == null ? "" : cgError.toJsonString(), path, fileSize}));
        source = picture(new File(activity.getFilesDir(), "source.png"), 200, 200); // 137 KB
        text = new File(activity.getFilesDir(), "notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
    }

    private CompressedPictureBean bean(CompressionMode mode, int limitKb) {
        CompressedPictureBean bean = new CompressedPictureBean();
        bean.path = source.getPath();
        bean.compressionModeEnum = mode;
        bean.compressSizeProportion = 0.5f;
        // The 1000 KB threshold is above the 137 KB source, so limitKb is the limit that applies.
        bean.compressMemorySize.put(1000, limitKb);
        return bean;
    }

    private Object[] compress(CompressedPictureBean bean) throws InterruptedException {
        PhotoUtil.getInstance().compressedPicture(bean);
        // Returns null after 20 seconds with no listener call, so a missing callback fails the
        // test.
        return calls.poll(20, TimeUnit.SECONDS);
    }

    private static void assertCompressed(Object[] call, String error, int width) {
        assertTrue(call[0] + " " + error, ((String) call[0]).contains(error));
        File out = new File((String) call[1]);
        // The reported size is whole KB, so it must equal the file length divided by 1024. For
        // example, 20479 bytes gives 19.
        assertEquals((long) call[2], out.length() / 1024);
        // Decoding the output and reading its width shows whether it was scaled: 200 unscaled, 100
        // at proportion 0.5.
        assertEquals(width, BitmapFactory.decodeFile(out.getPath()).getWidth());
    }

    @Test
    public void pictureIsCompressedUnderItsLimit() throws Exception {
        Object[] call = compress(bean(CompressionMode.MassCompression, 20));
        // With no destPath, the output goes to CGSDKZipImages in the files folder, named after the
        // source with a .jpg extension.
        assertEquals(new File(activity.getFilesDir(), "CGSDKZipImages/source.jpg").getPath(), call[1]);
        assertTrue((long) call[2] <= 20);
        assertCompressed(call, "", 200);
    }

    @Test
    public void smallestThresholdAtOrAboveTheSizeSetsTheLimitForEachMode() throws Exception {
        // 137 KB falls under the 200 KB threshold: the limit is 2 KB, which only a scaled picture meets.
        String[] expected = {"CompressionExpectationsNotMet", "CompressionExpectationsNotMet", "", ""};
        int[] widths = {200, 100, 100, 100};
        for (CompressionMode mode : CompressionMode.values()) {
            CompressedPictureBean bean = bean(mode, 1000);
            // The extra thresholds give three entries, 100, 200 and 1000 KB. For 137 KB, 100 is
            // too small and 200 is the smallest that fits, so the limit is 2 KB, not 1000. The two
            // single modes report CompressionExpectationsNotMet but still hand back a file. The
            // two combined modes meet the limit at half width.
            bean.compressMemorySize.put(100, 1000);
            bean.compressMemorySize.put(200, 2);
            // A separate output per mode keeps each result from overwriting the one before.
            bean.destPath = "out/" + mode + ".jpg";
            assertCompressed(compress(bean), expected[mode.ordinal()], widths[mode.ordinal()]);
        }

        CompressedPictureBean bean = bean(CompressionMode.MassCompression, 1000);
        // With only the 100 KB threshold left, no threshold covers 137 KB. The listener gets
        // CompressionPictureIsTooLarge and no path.
        bean.compressMemorySize.clear();
        bean.compressMemorySize.put(100, 1000);
        Object[] call = compress(bean);
        assertTrue(((String) call[0]).contains("CompressionPictureIsTooLarge"));
        assertNull(call[1]);
    }

    private void assertNotCompressed(CompressedPictureBean bean, String extra) throws InterruptedException {
        Object[] call = compress(bean);
        assertTrue(call[0] + " " + extra, ((String) call[0]).contains("FailedToCompressedPicture") && ((String) call[0]).contains(extra));
        assertNull(call[1]);
        // A failed compression reports a size of 0 as a long.
        assertEquals(0L, call[2]);
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        assertNotCompressed(null, "params bean is null");
        // A null mode counts as a missing required parameter.
        CompressedPictureBean bean = bean(null, 20);
        assertNotCompressed(bean, "Missing required parameter");
        bean = bean(CompressionMode.MassCompression, 20);
        bean.path = source.getPath() + ".missing";
        assertNotCompressed(bean, "File does not exist");
        bean.path = text.getPath();
        assertNotCompressed(bean, "File is not a picture");
        bean = bean(CompressionMode.SizeCompression, 20);
        // A proportion of 0 is rejected in a size mode.
        bean.compressSizeProportion = 0;
        assertNotCompressed(bean, "Missing parameter for size compression");
        bean = bean(CompressionMode.MassCompression, 20);
        // A null threshold map is expected to end in an extra that begins with "compressedPicture:
        // e:".
        bean.compressMemorySize = null;
        assertNotCompressed(bean, "compressedPicture: e:");

        // Pausing, stopping and destroying the host leaves no live activity. Compression is then
        // expected to report "activity is null".
        host.pause().stop().destroy();
        assertNotCompressed(bean(CompressionMode.MassCompression, 20), "activity is null");
    }

    @Test
    public void isImageFileTellsPicturesFromOtherFiles() throws Exception {
        // A PNG counts as a picture; a text file does not.
        assertTrue(PhotoUtil.isImageFile(source.getPath()));
        assertFalse(PhotoUtil.isImageFile(text.getPath()));
    }
}
