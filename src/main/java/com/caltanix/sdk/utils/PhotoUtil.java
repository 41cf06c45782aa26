/*
 * Drives image picking, camera capture, cropping, gallery selection, compression and full-screen
 * display for an Android host through one shared singleton. The launch methods start a picker,
 * camera or crop activity with a request code. reqeustPhoto must then receive that code and the
 * result intent to carry the flow on: a picked or captured file goes on to the crop screen, and
 * the cropped file is reported through PhotoPathCallBack. The camera and crop output files are
 * kept in fields between the launch and the result, so a second capture or crop started before the
 * first result arrives replaces them. Compression runs on a private thread pool and reports
 * through CompressListener, while showPicture opens a dialog and reports when it is dismissed.
 */
package com.caltanix.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.photoview.PhotoView;
import com.caltanix.sdk.photoview.ShowPictureBean;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ThreadUtils.CGThreadFactory;
import com.caltanix.sdk.utils.compressedpicture.CompressedPictureBean;
import com.caltanix.sdk.utils.compressedpicture.CompressedPictureUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhotoUtil {
    private static final String LOG_TAG = "PhotoUtil";

    /**
     * Destination of the current crop. clipPhoto creates it with a timestamped name and
     * reqeustPhoto case 993 reads it back. It stays set after the flow ends and is replaced by the
     * next crop.
     */
    private File mOutputFileClip = null;
    /**
     * File the camera app writes into. launchCameraCrop sets it, and reqeustPhoto case 994 reads
     * it and passes it on to the crop step.
     */
    private File mOutputFileCamera = null;
    /**
     * File Uri of mOutputFileClip, handed to the crop activity as its EXTRA_OUTPUT.
     */
    private Uri mOutputFileClipUri = null;
    public static final String IMAGE_TYPES = "image/*";

    /**
     * Crop aspect ratio and output size in pixels passed to the crop intent. The defaults ask for
     * a square 800 by 800 image, and any value of 0 or below is left out of the intent.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    private int outputX = 800;
    private int outputY = 800;

    /**
     * Each listener is a single field on the shared instance, so every setter replaces the
     * previous listener for all callers of getInstance. With a null listener the matching results
     * go unreported, though the report logs are still written.
     */
    private PhotoPathCallBack photoPathCallBack;
    private OpenGalleryCallBack openGalleryCallBack;
    private CompressListener compressListener;
    private ShowPictureCallBack showPictureCallBack;

    /**
     * Reports the end of launchCameraCrop and launchPickCrop. Success carries the absolute path of
     * the cropped file, and failure carries a CGError whose extra text names the step that failed.
     */
    public interface PhotoPathCallBack {
        void clipPhotoPathSuccess(String uri);

        void clipPhotoPathFailed(CGError cgError);
    }

    /**
     * Used only by openGallery and reqeustPhoto case 996. Success passes a null error and the
     * absolute path of the chosen file, and failure passes the error and a null path.
     */
    public interface OpenGalleryCallBack {
        void openGalleryCallBack(CGError cgError, String uri);
    }

    public interface CompressListener {
        /**
         * @param path:         File path after compression
         * @param fileSize:     Compressed file size
         * @param cgError:      error code returned when compressed failure
         */
        void compressListener(CGError cgError, String path, long fileSize);
    }

    /**
     * Called with a CGError when showPicture rejects its input, and with null when the shown
     * dialog is dismissed.
     */
    public interface ShowPictureCallBack {
        void showPictureCallBack(CGError cgError);
    }

    /**
     * Runs the compressedPicture tasks, so CompressListener is called on a pool thread and not on
     * the caller's thread.
     */
    private ExecutorService threadPool;


    /**
     * Holder class. The JVM initializes it, and so builds the singleton and its pool, on the first
     * getInstance call, and class initialization makes that creation happen only once across
     * threads.
     */
    private static class Single {
        private static PhotoUtil instance = new PhotoUtil();
    }

    private PhotoUtil() {
        int cpuNums = Runtime.getRuntime().availableProcessors();
        // ThreadPoolExecutor adds threads beyond the core size only when its queue is full. An
        // unbounded LinkedBlockingQueue never fills, so the pool keeps one thread and compression
        // jobs run one at a time in submission order; the cpuNums + 1 maximum is never reached.
        threadPool = new ThreadPoolExecutor(1,
                cpuNums + 1,
                1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new CGThreadFactory("PhotoUtil", "sendPool"),
                new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * Returns the one shared instance, so callbacks and crop settings set through it apply to
     * every later flow.
     */
    public static PhotoUtil getInstance() {
        return Single.instance;
    }

    /**
     * Photo path returned callback
     */
    public void setPhotoPathCallBack(PhotoPathCallBack photoPathCallBack) {
        this.photoPathCallBack = photoPathCallBack;
    }

    /**
     * Compressed path callback
     */
    public void setCompressListener(CompressListener compressListener) {
        this.compressListener = compressListener;
    }

    /**
     * Gallery result callback
     */
    public void setOpenGalleryCallBack(OpenGalleryCallBack openGalleryCallBack) {
        this.openGalleryCallBack = openGalleryCallBack;
    }

    /**
     * Custom crop setting aspect ratio
     * if the value is 0, it will be provided autonomously
     */
    public void setCropParam(int aspectX, int aspectY, int outputX, int outputY) {
        // Values are stored as given, with no checks. clipPhoto drops any value of 0 or below from
        // the crop intent so the crop app uses its own choice, and the new values apply only to
        // crops started afterwards.
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
    }

    public void setShowPictureCallBack(ShowPictureCallBack showPictureCallBack) {
        this.showPictureCallBack = showPictureCallBack;
    }

    /**
     * The method called when taking a photo
     */
    @ApiAnnotation(clazz = "CGSDK")
    public void launchCameraCrop() {
        // navigationCode is the status text written to the report log. It stays "success" when the
        // camera intent was started, and otherwise becomes "error:" plus the error JSON.
        String navigationCode = "success";
        CGError cgError = CGError.FailedToClipPhoto;
        try {
            // The path is fetched before the permission check, so an exception from getPathPic is
            // reported by the catch below and not as a missing permission.
            String path = FileUtil.getPathPic(ContextUtils.getCurrentActivity());
            if (!PermissionUtil.checkPermission(ContextUtils.getCurrentActivity(), Manifest.permission.CAMERA) || TextUtils.isEmpty(path)) {
                cgError.setExtra("IMAGE_CAMERA: no Permission");
                navigationCode = "error:" + cgError.toJsonString();
                if (photoPathCallBack != null) {
                    photoPathCallBack.clipPhotoPathFailed(cgError);
                }
            } else {
                // The millisecond timestamp in the name keeps successive captures from sharing one
                // file. The field must keep this value until the result reaches case 994.
                mOutputFileCamera = new File(path, "camera" + System.currentTimeMillis() + ".png");
                // The camera app receives the Uri built by FileUtil.getFileUri, not the raw path,
                // and writes the photo through it.
                Uri photoUri = FileUtil.getFileUri(ContextUtils.getCurrentActivity(), mOutputFileCamera);
                // Request code 994 routes the camera result to the matching case of reqeustPhoto,
                // which then crops the captured file.
                openCamera(ContextUtils.getCurrentActivity(), photoUri, 994);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cgError.setExtra("launchCameraCrop: e:" + e.getMessage());
            navigationCode = "error:" + cgError.toJsonString();
            if (photoPathCallBack != null) {
                photoPathCallBack.clipPhotoPathFailed(cgError);
            }
        }
        // Written on every path, success or failure, always at error level and with the click
        // event.
        LogUtil.terminal(new CGNormalReportLog
                .Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                .module(CGNormalReportLog.CORE_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .methodName("launchCameraCrop")
                .eTag("launchCameraCrop")
                .eventParams("launchCameraCrop: click")
                .logs("launchCameraCrop " + navigationCode)
                .build());
    }

    /**
     * The method called when selecting the photo
     */
    @ApiAnnotation(clazz = "CGSDK")
    public void launchPickCrop() {
        // Here "success" means the picker was started, not that a picture was chosen. The chosen
        // picture is reported later through reqeustPhoto.
        String navigationCode = "success";
        CGError cgError = CGError.FailedToClipPhoto;
        try {
            // If read permission is missing, no picker opens and the failure is reported at once.
            if (!PermissionUtil.checkPermission(ContextUtils.getCurrentActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                cgError.setExtra("IMAGE_PICK: no Permission");
                if (photoPathCallBack != null) {
                    photoPathCallBack.clipPhotoPathFailed(cgError);
                }
                navigationCode = "error:" + cgError.toJsonString();
            } else {
                // Code 992 tells reqeustPhoto that the picked image still needs cropping.
                // openGallery opens the same picker with 996 and skips cropping.
                PhotoUtil.openPick(ContextUtils.getCurrentActivity(), 992);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cgError.setExtra("launchPickCrop: e:" + e.getMessage());
            navigationCode = "error:" + cgError.toJsonString();
            if (photoPathCallBack != null) {
                photoPathCallBack.clipPhotoPathFailed(cgError);
            }
        }
        // Written on every outcome. Unlike the camera log, the method name is joined to
        // navigationCode with no space.
        LogUtil.terminal(new CGNormalReportLog
                .Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                .module(CGNormalReportLog.CORE_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .methodName("launchPickCrop")
                .eTag("launchPickCrop")
                .eventParams("launchPickCrop: click")
                .logs("launchPickCrop" + navigationCode)
                .build());

    }

    /**
     * Handles the activity result of the photo requests
     */
    public void reqeustPhoto(int requestCode, Intent data) {
        // Takes the request code and the result intent but no result code. A cancelled activity is
        // therefore recognized only by a null intent or an empty output file. Codes other than
        // 992, 993, 994 and 996 are ignored.
        String navigationCode = "success";
        CGError cgError = CGError.FailedToClipPhoto;
        CGNormalReportLog.Builder builder;
        // The codes form chains. Code 992 (picked) and code 994 (captured) both lead to clipPhoto,
        // which starts the crop with 993. Code 996 ends at once with the gallery callback.
        switch (requestCode) {
            case 992: //pick
                File file = null;
                // The pick log starts at debug level and is raised to error level only in the
                // catch below.
                builder = new CGNormalReportLog
                        .Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                        .module(CGNormalReportLog.CORE_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d);
                try {
                    // From Android Q the picked Uri is turned into a file by uriToFileApiQ, and
                    // earlier versions resolve a real path instead. A null intent throws at
                    // data.getData() and lands in the catch, which reports failure. The pre-Q
                    // branch also lands there when getRealFilePath returns null, because new
                    // File(null) throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        file = FileUtil.uriToFileApiQ(ContextUtils.getCurrentActivity(), data.getData());
                    } else {
                        file = new File(FileUtil.getRealFilePath(ContextUtils.getCurrentActivity(), data.getData()));

                    }
                    // A missing or empty file is reported as a failure here and no crop starts. A
                    // non-empty file goes on to clipPhoto, whose result comes back later under
                    // code 993.
                    if (null != file && file.length() > 0) {
                        clipPhoto(file);
                    } else {
                        cgError.setExtra("picture file is null");
                        if (photoPathCallBack != null) {
                            photoPathCallBack.clipPhotoPathFailed(cgError);
                        }
                    }
                    builder.methodName("IMAGE_PICKER_CODE")
                            .eTag("IMAGE_PICKER_CODE")
                            .eventParams("IMAGE_PICKER_CODE: file path = " + (file == null ? "null" : file.getAbsolutePath()))
                            .logs("IMAGE_PICKER_CODE success");
                } catch (Exception e) {
                    e.printStackTrace();
                    cgError.setExtra("IMAGE_PICKER_CODE:" + e.toString());
                    if (photoPathCallBack != null) {
                        photoPathCallBack.clipPhotoPathFailed(cgError);
                    }
                    builder.methodName("IMAGE_PICKER_CODE")
                            .eTag("IMAGE_PICKER_CODE")
                            .logLevel(CGLog.LogLevel.e)
                            .eventParams("IMAGE_PICKER_CODE: file path = " + (file != null ? file.getAbsolutePath() : "null"))
                            .logs("IMAGE_PICKER_CODE cgError:" + cgError.toJsonString());
                }
                LogUtil.terminal(builder.build());
                break;
            case 993: //after clipping
                // The crop log is always written at error level, whatever the outcome.
                builder = new CGNormalReportLog
                        .Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                        .module(CGNormalReportLog.CORE_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("CROP_CODE")
                        .eTag("CROP_CODE");
                // Stays empty unless a non-empty crop file exists, and an empty value selects the
                // failure branch below.
                String clipPath = "";
                try {
                    if (photoPathCallBack != null) {
                        // The crop app writes to mOutputFileClip, set in clipPhoto, through
                        // EXTRA_OUTPUT with return-data false. So the result is read from that
                        // field and not from data. A cancelled crop leaves it missing or empty and
                        // reports failure.
                        File clipFile = mOutputFileClip;
                        if (null != clipFile && clipFile.length() > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Uri uri = FileUtil.getUriForContent(ContextUtils.getActiveContext(), mOutputFileClip);
                                clipFile = FileUtil.uriToFileApiQ(ContextUtils.getCurrentActivity(), uri);
                            }
                            // On Q and later, the path handed to the callback belongs to the file
                            // resolved from the content Uri. That path can differ from
                            // mOutputFileClip.
                            clipPath = clipFile.getAbsolutePath();
                        }

                        // clipPath is non-empty only when the crop file held data, so this check
                        // alone decides between success and failure.
                        if (!TextUtils.isEmpty(clipPath)) {
                            photoPathCallBack.clipPhotoPathSuccess(clipPath);
                        } else {
                            cgError.setExtra("file is null");
                            photoPathCallBack.clipPhotoPathFailed(cgError);
                            navigationCode = "error " + cgError.toJsonString();
                        }
                    } else {
                        // With no PhotoPathCallBack set, the crop result is not examined at all
                        // and the log records an empty status.
                        navigationCode = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cgError.setExtra(e.getMessage());
                    if (photoPathCallBack != null) {
                        photoPathCallBack.clipPhotoPathFailed(cgError);
                    }
                    navigationCode = "error " + cgError.toJsonString();
                }
                // The logged path comes from mOutputFileClip, so on Q and later it may differ from
                // the path given to the callback.
                builder.logs("CROP_CODE " + navigationCode)
                        .eventParams("CROP_CODE: file path = " + (mOutputFileClip != null ? mOutputFileClip.getAbsolutePath() : "null"));
                LogUtil.terminal(builder.build());
                break;
            case 994: //Take pictures
                builder = new CGNormalReportLog
                        .Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                        .module(CGNormalReportLog.CORE_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("CAMERA_CODE")
                        .eTag("CAMERA_CODE");


                // The camera app writes into mOutputFileCamera through EXTRA_OUTPUT. A cancelled
                // capture leaves it missing or empty, and length() is 0 for both, which reports
                // failure.
                File cameraFile = mOutputFileCamera;
                // The crop starts only when the capture file holds data. clipPhoto then either
                // launches the crop with code 993 or reports its own failure.
                if (null != mOutputFileCamera && mOutputFileCamera.length() > 0) {
                    try {
                        clipPhoto(mOutputFileCamera);
                    } catch (Exception e) {
                        e.printStackTrace();
                        cgError.setExtra("CAMERA_CODE:" + e.toString());
                        if (photoPathCallBack != null) {
                            photoPathCallBack.clipPhotoPathFailed(cgError);
                        }
                        navigationCode = "error:" + cgError.toJsonString();
                    }
                } else {
                    // Reached when the camera was cancelled or wrote nothing, or when the field
                    // was never set because launchCameraCrop did not start the camera.
                    cgError.setExtra("CAMERA_CODE: file is null");
                    if (photoPathCallBack != null) {
                        photoPathCallBack.clipPhotoPathFailed(cgError);
                    }
                    navigationCode = "error:" + cgError.toJsonString();
                }

                // Written for both outcomes. navigationCode stays "success" when the crop was
                // launched.
                builder.logs("CAMERA_CODE " + navigationCode)
                        .eventParams("CAMERA_CODE: file path = " + (cameraFile != null ? cameraFile.getAbsolutePath() : "null"));
                LogUtil.terminal(builder.build());
                break;
            case 996:
                // Uses an error object separate from the crop flow. If uriToFileApiQ throws,
                // galleryFile stays null and the failure branch below reports it, setting its own
                // extra text.
                CGError galleryError = CGError.FailedToOpenGallery;
                // A null intent or Uri, as when the picker closes with no choice, reports "No
                // picture selected". It then returns before the log below, so no report log is
                // written for that case.
                if (data != null && data.getData() != null) {
                    File galleryFile = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            galleryFile = FileUtil.uriToFileApiQ(ContextUtils.getCurrentActivity(), data.getData());
                        } catch (IOException e) {
                            e.printStackTrace();
                            galleryError.setExtra("picture file is null：" + e.getMessage());
                        }
                    } else {
                        galleryFile = new File(FileUtil.getRealFilePath(ContextUtils.getCurrentActivity(), data.getData()));
                    }
                    // On success the listener gets the absolute path with a null error, and the
                    // same path is logged as the status.
                    if (galleryFile != null && galleryFile.length() > 0) {
                        if (openGalleryCallBack != null) {
                            openGalleryCallBack.openGalleryCallBack(null, galleryFile.getAbsolutePath());
                        }
                        navigationCode = galleryFile.getAbsolutePath();
                    } else {
                        galleryError.setExtra("Failed to storage folder");
                        if (openGalleryCallBack != null) {
                            openGalleryCallBack.openGalleryCallBack(galleryError, null);
                        }
                        navigationCode = galleryError.toJsonString();
                    }
                } else {
                    if (openGalleryCallBack != null) {
                        galleryError.setExtra("No picture selected");
                        openGalleryCallBack.openGalleryCallBack(galleryError, null);
                    }
                    return;
                }
                LogUtil.terminal(new CGNormalReportLog
                        .Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                        .module(CGNormalReportLog.CORE_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("OPEN_GALLERY")
                        .eTag("OPEN_GALLERY")
                        .eventParams("OPEN_GALLERY: " + navigationCode)
                        .logs("OPEN_GALLERY :" + navigationCode)
                        .build());
                break;
            default:
                break;

        }

    }


    /**
     * openCamera
     */
    public void openCamera(Activity activity, Uri uri, int code) throws Exception {
        // Starts the system capture activity. Because EXTRA_OUTPUT is set, it writes the full-size
        // photo to uri instead of returning a thumbnail.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // setFlags replaces any earlier flags with FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET. The grant
        // flags below are then added on top with addFlags, so they are kept.
        intentFromCapture.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // From Android N these flags let the receiving camera app read and write the given Uri for
        // this request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentFromCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // With a null activity nothing starts and no result ever reaches reqeustPhoto, so the
        // caller gets no callback at all.
        if (activity != null) {
            activity.startActivityForResult(intentFromCapture, code);
        }
    }

    /**
     * open the album
     */
    public static void openPick(Activity activity, int code) throws Exception {
        // Builds the image pick intent shared by both pick flows. Only the code differs: 992 leads
        // on to cropping and 996 to the gallery result.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType(IMAGE_TYPES);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        if (activity != null) {
            activity.startActivityForResult(intent, code);
        }
    }

    /**
     * Crop the picture
     */
    private void clipPhoto(File file) throws Exception {
        // Looks up the current activity again instead of using one from the result, so the crop
        // starts on whichever activity is current when the result is handled.
        Activity activity = ContextUtils.getCurrentActivity();

        // getPath supplies the crop folder. An empty result reports failure without launching
        // anything.
        String clipPath = FileUtil.getPath(activity);

        if (!TextUtils.isEmpty(clipPath)) {

            /*Image cropping operation*/
            mOutputFileClip = new File(clipPath, "clip" + System.currentTimeMillis() + ".png");
            Uri uri = FileUtil.getFileUri(activity, file);
            // The crop output is passed as a file Uri built from mOutputFileClip, while the input
            // Uri comes from FileUtil.getFileUri.
            mOutputFileClipUri = Uri.fromFile(mOutputFileClip);


            // On Q and later, insertDownload is called with the output file before the crop
            // starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtil.insertDownload(activity, mOutputFileClip);
            }
            // Passes the configured ratio and size. Code 993 routes the crop result back to
            // reqeustPhoto.
            clipPhoto(uri, activity, mOutputFileClipUri, aspectX, aspectY, outputX, outputY, 993);
        } else {
            CGError cgError = CGError.FailedToClipPhoto;
            cgError.setExtra("clipPhoto: des path is null");
            if (photoPathCallBack != null) {
                photoPathCallBack.clipPhotoPathFailed(cgError);
            }
        }


    }

    /**
     * cliping
     */
    public static void clipPhoto(Uri uri, Activity activity, Uri outUri, int nx, int ny, int x, int y, int code) throws Exception {
        // With no activity there is no crop and no failure callback.
        if (activity == null) {
            return;
        }

        // If no installed app handles this crop action, startActivityForResult throws, and the
        // caller reports the failure.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");//设置要裁剪的图片
        intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
        // Each extra is added only when it is positive. So setCropParam(0, 0, 0, 0) leaves ratio
        // and size to the crop app, while the defaults 1, 1, 800, 800 ask for a square 800 by 800
        // result.
        if (nx > 0) {
            intent.putExtra("aspectX", nx);
        }

        if (ny > 0) {
            intent.putExtra("aspectY", ny);
        }

        if (x > 0) {
            intent.putExtra("outputX", x);
        }

        if (y > 0) {
            intent.putExtra("outputY", y);
        }

        intent.putExtra("scale", true);//黑边

        intent.putExtra("scaleUpIfNeeded", true);//黑边

        intent.putExtra("return-data", false);

        // outUri is where the crop app writes, and reqeustPhoto reads the same file back through
        // mOutputFileClip.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);

        // The format is sent as the enum's string form, "PNG", which matches the .png name given
        // to the output file.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        intent.putExtra("noFaceDetection", true); // no face detection

        activity.startActivityForResult(intent, code);
    }

    /**
     * Determine whether the picture is in the specified format
     */
    public static boolean isImageFile(String path) {
        // Reads only the image header. With inJustDecodeBounds set, no pixels are allocated and
        // decodeFile fills in only outWidth and outHeight.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Method of decoding (Notes) If inJustDecodeBounds is set to true, it will not allocate space in the memory.
        // But you can calculate the height and width of the size bitmap and original size*scale of outwidth and outheight.
        BitmapFactory.decodeFile(path, options);
        // BitmapFactory sets outWidth to -1 when decoding fails, so data it cannot decode as an
        // image returns false.
        return options.outWidth != -1;
    }

    /**
     * Keys of the map, sorted
     */
    private static int[] getKeyArray(HashMap<Integer, Integer> map) {
        // Copies the keys into an int array. The map must not be null, and a null key would throw
        // while being unboxed. For example, keys {500, 100, 1000} give [100, 500, 1000].
        int count = 0;
        int[] keyArray = new int[map.size()];
        for (Integer key : map.keySet()) {
            keyArray[count++] = key;
        }
        Arrays.sort(keyArray); // Sort from smallest to largest
        return keyArray;

    }


    /**
     * Returns key if the array contains it, otherwise the smallest value greater than key, or -1 if there is none.
     * array holds the keys to search
     * key indicates the value to be searched
     */
    private static int ceilingKey(int[] array, int key) {
        // -1 doubles as the "no match" result, so an array entry of -1 cannot be told apart from
        // finding nothing.
        int minLargerKey = -1;
        int minLargerDiff = Integer.MAX_VALUE;
        for (int index = 0; index < array.length; index++) {
            if (array[index] == key) {
                return array[index];
            }
            // Example with array [100, 500, 1000]. Key 300 gives diffs -200, 200 and 700, so 500
            // is kept; key 500 returns at once; key 2000 has no positive diff and returns -1.
            // Every element is scanned, so the result does not depend on the array being sorted.
            int diff = array[index] - key;
            //If the current value is greater than the value to be searched and closer than the previous one, record it
            if (diff > 0 && diff < minLargerDiff) {
                minLargerKey = array[index];
                minLargerDiff = diff;
            }
        }
        return minLargerKey;
    }

    /**
     * Picture compression, file compression is performed asynchronously
     */
    public void compressedPicture(final CompressedPictureBean bean) {
        // submit returns at once. Validation failures and results are reported later from the pool
        // thread, and the returned Future is not kept.
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Starts as the general failure. The too-large and expectation-not-met paths
                // replace it with more specific errors.
                CGError cgError = CGError.FailedToCompressedPicture;
                try {
                    // A null bean is reported and logged, and the else branch is skipped, so no
                    // further checks run.
                    if (bean == null) {
                        cgError.setExtra("params bean is null");
                        if (compressListener != null) {
                            compressListener.compressListener(cgError, null, 0);
                        }
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                .module(CGNormalReportLog.CORE_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.e)
                                .methodName("compressedPicture")
                                .logs("compressedPicture: cgError" + cgError.toJsonString())
                                .build());

                    } else {
                        // Logs the whole request as JSON before validation, so rejected requests
                        // are recorded as well.
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                .module(CGNormalReportLog.CORE_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("compressedPicture")
                                .eventParams("compressedPicture: " + bean.toJsonString())
                                .logs("compressedPicture: " + bean.toJsonString())
                                .build());
                        // Checks run in this order: path and mode, file existence, image header,
                        // current activity, size proportion, then the size limit table. The first
                        // failure reports and returns.
                        if (TextUtils.isEmpty(bean.path) || bean.compressionModeEnum == null) {
                            cgError.setExtra("Missing required parameter");
                            if (compressListener != null) {
                                compressListener.compressListener(cgError, null, 0);
                            }
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                    .module(CGNormalReportLog.CORE_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("compressedPicture")
                                    .logs("compressedPicture: cgError" + cgError.toJsonString())
                                    .build());
                            return;
                        }
                        File file = new File(bean.path);
                        if (!file.exists()) {
                            cgError.setExtra("File does not exist");
                            if (compressListener != null) {
                                compressListener.compressListener(cgError, null, 0);
                            }
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                    .module(CGNormalReportLog.CORE_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("compressedPicture")
                                    .logs("compressedPicture: cgError" + cgError.toJsonString())
                                    .build());
                            return;
                        }
                        // Only the bounds are decoded here, so a file that exists but is not an
                        // image fails before any full decode.
                        if (!isImageFile(bean.path)) {
                            cgError.setExtra("File is not a picture");
                            if (compressListener != null) {
                                compressListener.compressListener(cgError, null, 0);
                            }
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                    .module(CGNormalReportLog.CORE_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("compressedPicture")
                                    .logs("compressedPicture: cgError" + cgError.toJsonString())
                                    .build());
                            return;
                        }
                        // The activity is used only for getFilesDir when the output path is built.
                        Context context = ContextUtils.getCurrentActivity();
                        if (context == null) {
                            cgError.setExtra("activity is null");
                            if (compressListener != null) {
                                compressListener.compressListener(cgError, null, 0);
                            }
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                    .module(CGNormalReportLog.CORE_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("compressedPicture")
                                    .logs("compressedPicture: cgError" + cgError.toJsonString())
                                    .build());
                            return;
                        }
                        // Size compression without value is not allowed, and size compression + mass compression first and then size compression (because this compression mode needs to execute size compression)
                        if ((bean.compressSizeProportion <= 0 && !CompressedPictureBean.CompressionMode.MassCompression.equals(bean.compressionModeEnum))) {
                            cgError.setExtra("Missing parameter for size compression");
                            if (compressListener != null) {
                                compressListener.compressListener(cgError, null, 0);
                            }
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                    .module(CGNormalReportLog.CORE_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("compressedPicture")
                                    .logs("compressedPicture: cgError" + cgError.toJsonString())
                                    .build());
                            return;
                        }

                        // Determine the size of the compressed picture
                        /*Take the limit of the smallest key that is not below the file size in KB; no such key means the file is too large*/
                        long fileKb = file.length() / 1024;
                        // memorySize becomes the target in KB, taken from compressMemorySize,
                        // whose keys are file sizes in KB. With a map {100: 50, 500: 200, 1000:
                        // 300}, a 300 KB file picks key 500 and a 200 KB target, while a 1200 KB
                        // file picks -1. The division rounds down, so 1500 bytes counts as 1 KB.
                        int memorySize = 0;
                        int memoryKey = ceilingKey(getKeyArray(bean.compressMemorySize), (int) fileKb);
                        if (bean.compressMemorySize.get(memoryKey) != null) {
                            memorySize = bean.compressMemorySize.get(memoryKey);
                        }
                        // Both cases count as too large: no matching key, and a key mapped to 0.
                        // So a zero entry in the map rejects its whole size band.
                        if (memoryKey == -1 || memorySize == 0) {
                            cgError = CGError.CompressionPictureIsTooLarge;
                            if (compressListener != null) {
                                compressListener.compressListener(cgError, null, 0);
                            }
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                    .module(CGNormalReportLog.CORE_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("compressedPicture")
                                    .logs("compressedPicture: cgError" + cgError.toJsonString())
                                    .build());
                            return;
                        }
                        // Construct the destination file, as long as the destination file is ready, the compressed picture will be stored
                        String outPath = "";
                        // destPath is relative to the app's private files directory, so
                        // "zip/out.jpg" becomes <filesDir>/zip/out.jpg. Without destPath the
                        // output goes to CGSDKZipImages under that directory, named by
                        // getFileNameNoEx plus ".jpg".
                        if (!TextUtils.isEmpty(bean.destPath)) {
                            outPath = context.getFilesDir() + "/" + bean.destPath;
                        } else {
                            String fileName = file.getName();
                            fileName = FileUtil.getFileNameNoEx(fileName);
                            outPath = context.getFilesDir() + "/" + "CGSDKZipImages/" + fileName + ".jpg";
                        }
                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                .module(CGNormalReportLog.CORE_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("compressedPicture")
                                .logs("compressedPicture: memorySize" + memorySize + " outPath:" + outPath)
                                .build());
                        File outFile = new File(outPath);
                        String outFileDir = "";
                        // An existing directory at outPath is used as it is. Otherwise, for
                        // <filesDir>/CGSDKZipImages/a.jpg the substring keeps everything up to and
                        // including the last separator, giving <filesDir>/CGSDKZipImages/.
                        if (outFile.isDirectory()) {
                            outFileDir = outPath;
                        } else {
                            outFileDir = outPath.substring(0, outPath.lastIndexOf(File.separator) + 1);
                        }
                        File outDirFile = new File(outFileDir); //target directory
                        // If the folders cannot be made, createNewFile below throws and the
                        // failure is reported there.
                        if (!outDirFile.exists()) {
                            outDirFile.mkdirs();
                        }
                        // A file already at outPath is kept, and the compression helpers then
                        // receive the same outPath.
                        if (!outFile.exists()) {
                            try {
                                outFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                                cgError.setExtra("Failed to create destination folder:" + e.getMessage());
                                if (compressListener != null) {
                                    compressListener.compressListener(cgError, null, 0);
                                }
                                return;
                            }
                        }
                        // Decode the source picture
                        Bitmap image = null;
                        // Does a full decode of the source. An OutOfMemoryError is an Error and
                        // not an Exception, so it skips this catch and reaches the Throwable
                        // handler.
                        try {
                            image = BitmapFactory.decodeFile(bean.path);
                        } catch (Exception e) {
                            cgError.setExtra("image Bitmap create fail :" + e.getMessage());
                            if (compressListener != null) {
                                compressListener.compressListener(cgError, null, 0);
                            }
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                    .module(CGNormalReportLog.CORE_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("compressedPicture")
                                    .logs("compressedPicture: cgError" + cgError.toJsonString())
                                    .build());
                            return;
                        }
                        // bitmap holds the scaled copy in the modes that scale, and stays null in
                        // MassCompression.
                        Bitmap bitmap = null;
                        File destFile = null;
                        // Here memorySize is passed as the target to the quality step.
                        // SizeCompression does not pass it, so there it only decides success
                        // afterwards.
                        if (CompressedPictureBean.CompressionMode.MassCompression.equals(bean.compressionModeEnum)) { // Mass compression
                            destFile = CompressedPictureUtils.compressQualityImageToFile(image, memorySize, outPath);
                        } else if (CompressedPictureBean.CompressionMode.SizeCompression.equals(bean.compressionModeEnum)) { // Size compression
                            bitmap = CompressedPictureUtils.compressSizeImageProportion(image, bean.compressSizeProportion);
                            destFile = CompressedPictureUtils.bitmapToFile(bitmap, outPath);
                        } else if (CompressedPictureBean.CompressionMode.MassCompressionFirst.equals(bean.compressionModeEnum)) { // Mass compression first, then size compression if the result is still too large
                            destFile = CompressedPictureUtils.compressQualityImageToFile(image, memorySize, outPath);
                            // The comparison is in whole KB. With a 200 KB target, a 250 KB result
                            // is scaled by compressSizeProportion and the scaled bitmap is
                            // compressed again into the same outPath. A 200 KB result is kept as
                            // it is.
                            if (destFile.length() / 1024 > memorySize) {
                                bitmap = CompressedPictureUtils.compressSizeImageProportion(image, bean.compressSizeProportion);
                                destFile = CompressedPictureUtils.compressQualityImageToFile(bitmap, memorySize, outPath);
                            }
                        } else if (CompressedPictureBean.CompressionMode.SizeCompressionFirst.equals(bean.compressionModeEnum)) { // Size compression, then mass compression.
                            bitmap = CompressedPictureUtils.compressSizeImageProportion(image, bean.compressSizeProportion);
                            // Scales first, then aims the quality step at memorySize.
                            destFile = CompressedPictureUtils.compressQualityImageToFile(bitmap, memorySize, outPath);
                        } else {
                            cgError.setExtra("compressionMode is unknown type");
                            if (compressListener != null) {
                                compressListener.compressListener(cgError, null, 0);
                            }
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                    .module(CGNormalReportLog.CORE_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("compressedPicture")
                                    .logs("compressedPicture: cgError" + cgError.toJsonString())
                                    .build());
                            return;
                        }

                        LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                .module(CGNormalReportLog.CORE_MODULE)
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("compressedPicture")
                                .logs("compressedPicture: bean.compressionMode" + bean.compressionModeEnum)
                                .build());

                        // An empty result file is reported as a storage failure, with no path.
                        if (destFile.length() > 0) {
                            // Sizes are whole KB rounded down, so 204,900 bytes count as 200 KB
                            // and pass a 200 KB target.
                            int destFileSize = (int) (destFile.length() / 1024);
                            CGNormalReportLog.Builder builder = new CGNormalReportLog
                                    .Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                    .module(CGNormalReportLog.CORE_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("compressedPicture");
                            if (compressListener != null) {
                                // Within the target this is a plain success. Above it, the
                                // listener still gets the path and size, with
                                // CompressionExpectationsNotMet as the error.
                                if (destFileSize <= memorySize) {
                                    compressListener.compressListener(null, destFile.getAbsolutePath(), destFileSize);
                                    builder.logs("compressedPicture: path:" + destFile.getAbsolutePath() + " destFileSize:" + destFileSize);
                                } else {
                                    cgError = CGError.CompressionExpectationsNotMet;
                                    compressListener.compressListener(cgError, destFile.getAbsolutePath(), destFileSize);
                                    builder.logs("compressedPicture: cgError" + cgError.toJsonString() + " path:" + destFile.getAbsolutePath() + " destFileSize:" + destFileSize);
                                }
                                LogUtil.terminal(builder.build());
                            }

                            // Bitmaps are recycled only here, after a non-empty result, and this
                            // runs even when no listener is set.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            if (image != null && !image.isRecycled()) {
                                image.recycle();
                            }
                        } else {
                            cgError.setExtra("Failed to store compressed image");
                            if (compressListener != null) {
                                compressListener.compressListener(cgError, null, 0);
                            }
                            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                                    .module(CGNormalReportLog.CORE_MODULE)
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("compressedPicture")
                                    .logs("compressedPicture: cgError" + cgError.toJsonString())
                                    .build());
                        }
                    }
                } catch (Throwable e) {
                    // Anything thrown here, such as OutOfMemoryError while decoding or a null
                    // compressMemorySize, would otherwise stay in the unread Future.
                    e.printStackTrace();
                    cgError = CGError.FailedToCompressedPicture;
                    cgError.setExtra("compressedPicture: e:" + e.getMessage());
                    if (compressListener != null) {
                        compressListener.compressListener(cgError, null, 0);
                    }
                    LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                            .module(CGNormalReportLog.CORE_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .methodName("compressedPicture")
                            .logs("compressedPicture: cgError" + cgError.toJsonString())
                            .build());
                }

            }
        });

    }

    /**
     * Open gallery
     */
    public void openGallery(Activity activity) {
        // navigationCode records "success" once the picker has started, or the error JSON
        // otherwise.
        String navigationCode = "success";
        CGError cgError = CGError.FailedToOpenGallery;
        try {
            // Without read permission no picker opens, and the gallery callback gets the error at
            // once.
            if (!PermissionUtil.checkPermission(ContextUtils.getCurrentActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                cgError.setExtra("openGallery: no Permission");
                if (openGalleryCallBack != null) {
                    openGalleryCallBack.openGalleryCallBack(cgError, null);
                }
                navigationCode = "error:" + cgError.toJsonString();
            } else {
                // Code 996 sends the result to the gallery case of reqeustPhoto, which reports the
                // chosen file's path without cropping.
                PhotoUtil.openPick(ContextUtils.getCurrentActivity(), 996);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cgError.setExtra("openGallery: e:" + e.getMessage());
            navigationCode = "error:" + cgError.toJsonString();
            if (openGalleryCallBack != null) {
                openGalleryCallBack.openGalleryCallBack(cgError, null);
            }
        }
        LogUtil.terminal(new CGNormalReportLog
                .Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                .module(CGNormalReportLog.CORE_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .methodName("openGallery")
                .eTag("openGallery")
                .eventParams("openGallery: click")
                .logs("openGallery" + navigationCode)
                .build());
    }

    /**
     * Display pictures
     */
    public void showPicture(final Context context, ShowPictureBean bean) {
        // Builds and shows a Dialog on the caller's thread, so it must run on a thread that can
        // show UI. Input checks report through ShowPictureCallBack and return before any dialog
        // exists.
        CGError cgError = CGError.FailedToShowPicture;
        if (context == null) {
            cgError.setExtra("context is null");
            if (showPictureCallBack != null) {
                showPictureCallBack.showPictureCallBack(cgError);
            }
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                    .module(CGNormalReportLog.CORE_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("showPicture")
                    .logs("showPicture: cgError" + cgError.toJsonString())
                    .build());
            return;
        }
        // Only the path is required. The scale values are taken from the bean as given.
        if (bean == null || TextUtils.isEmpty(bean.path)) {
            cgError.setExtra("Missing required parameter");
            if (showPictureCallBack != null) {
                showPictureCallBack.showPictureCallBack(cgError);
            }
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                    .module(CGNormalReportLog.CORE_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("showPicture")
                    .logs("showPicture: cgError" + cgError.toJsonString())
                    .build());
            return;
        }

        File file = new File(bean.path);
        if (!file.exists()) {
            cgError.setExtra("File does not exist");
            if (showPictureCallBack != null) {
                showPictureCallBack.showPictureCallBack(cgError);
            }
            LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                    .module(CGNormalReportLog.CORE_MODULE)
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("showPicture")
                    .logs("showPicture: cgError" + cgError.toJsonString())
                    .build());
            return;
        }

        // dialog is final so the click and visibility listeners below can reach it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//Remove the top bar. This needs to be set before calling setContentView
        // The dialog opens full screen with the navigation bar hidden.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Whenever system bar visibility changes, for example when a swipe reveals the navigation
        // bar, the immersive sticky flags are set again so the bars hide.
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                View decorView = dialog.getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        });
        // Tapping the picture dismisses the dialog, which runs the dismiss listener below.
        PhotoView photoView = new PhotoView(context);
        photoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The image is loaded from the Uri produced by FileUtil.getFileUri, not from the raw path.
        Uri uri = FileUtil.getFileUri(context, new File(bean.path));

        // Both zoom limits are taken straight from the bean without checks.
        photoView.setMaximumScale(bean.maximumMagnification);
        photoView.setMediumScale(bean.doubleClickMagnification);
        photoView.setImageURI(uri);
        dialog.setContentView(photoView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // A tap, the back key or an outside touch all end here and report success with a null
        // error. So the listener hears success only after the picture is closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (showPictureCallBack != null) {
                    showPictureCallBack.showPictureCallBack(null);
                }
                LogUtil.terminal(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.CORE_MODULE)
                        .module(CGNormalReportLog.CORE_MODULE)
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("showPicture")
                        .logs("showPicture: onDismiss")
                        .build());
            }
        });
        // The transparent background and match-parent layout let the PhotoView fill the screen.
        // show() then displays it, and nothing is reported at this point.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.show();
    }
}
