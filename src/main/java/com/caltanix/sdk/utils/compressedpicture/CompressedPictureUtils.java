package com.caltanix.sdk.utils.compressedpicture;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressedPictureUtils {
    private static final int MIN_QUALITY = 10;

    /**
     * Writes the bitmap as JPEG, lowering the quality until it fits maxKb or the lowest quality
     * is reached. An empty file means it could not be written.
     */
    public static File compressQualityImageToFile(Bitmap bitmap, int maxKb, String outPath) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxKb && quality > MIN_QUALITY) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return write(out.toByteArray(), outPath);
    }

    /**
     * The bitmap with each side scaled by the proportion.
     */
    public static Bitmap compressSizeImageProportion(Bitmap bitmap, float proportion) {
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * proportion),
                Math.round(bitmap.getHeight() * proportion), true);
    }

    /**
     * Writes the bitmap as JPEG. An empty file means it could not be written.
     */
    public static File bitmapToFile(Bitmap bitmap, String outPath) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return write(out.toByteArray(), outPath);
    }

    private static File write(byte[] bytes, String outPath) {
        File file = new File(outPath);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return file;
    }
}
