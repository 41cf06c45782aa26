package com.caltanix.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.PhotoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part: the start, the callbacks, and the activity results handed on to PhotoUtil.
 */
public class ExampleActivity extends Activity {
    /** What the callbacks reported, in order: a path, an error, or null when a picture closed. */
    public final List<Object> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextUtils.init(getApplication());
        PhotoUtil photoUtil = PhotoUtil.getInstance();
        photoUtil.setPhotoPathCallBack(new PhotoUtil.PhotoPathCallBack() {
            @Override
            public void clipPhotoPathSuccess(String path) {
                results.add(path);
            }

            @Override
            public void clipPhotoPathFailed(CGError cgError) {
                results.add(cgError);
            }
        });
        photoUtil.setOpenGalleryCallBack((cgError, path) -> results.add(cgError != null ? cgError : path));
        photoUtil.setShowPictureCallBack(results::add);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PhotoUtil.getInstance().reqeustPhoto(requestCode, data);
    }
}
