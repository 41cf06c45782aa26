package com.caltanix.sdk.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Folder of the camera captures, "" when there is no external files folder.
     */
    public static String getPathPic(Activity activity) {
        return getDir(activity, "camera");
    }

    /**
     * Folder of the crop output, "" when there is no external files folder.
     */
    public static String getPath(Activity activity) {
        return getDir(activity, "clip");
    }

    private static String getDir(Context context, String name) {
        // getExternalFilesDir makes the folder when it is missing.
        File dir = context.getExternalFilesDir(name);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    /**
     * From N on, the file's content Uri of the FileProvider; below it a file Uri.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getUriForContent(context, file);
        }
        return Uri.fromFile(file);
    }

    public static Uri getUriForContent(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * A file Uri's own file, or a copy of a content Uri's bytes in the cache folder under its
     * display name.
     */
    public static File uriToFileApiQ(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        ContentResolver resolver = context.getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /**
     * Below Q: a file Uri's path, or the MediaStore data column of a content Uri.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    /**
     * Q and later: adds an entry for the file to the Downloads collection.
     */
    public static void insertDownload(Activity activity, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Downloads.DISPLAY_NAME, file.getName());
        activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The file name without its extension.
     */
    public static String getFileNameNoEx(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > -1 ? fileName.substring(0, dot) : fileName;
    }
}
