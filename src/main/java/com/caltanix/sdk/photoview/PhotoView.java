package com.caltanix.sdk.photoview;

import android.content.Context;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Zoomable picture view. The library consumes the touches and reports a tap as a view tap,
 * which is handed on to the click listener.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.onClick(PhotoView.this);
            }
        });
    }
}
