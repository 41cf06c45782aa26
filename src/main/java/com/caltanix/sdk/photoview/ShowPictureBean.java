package com.caltanix.sdk.photoview;

/**
 * The picture that PhotoUtil.showPicture shows. The medium scale must lie between 1 and the
 * maximum scale.
 */
public class ShowPictureBean {
    public String path;
    public float maximumMagnification = 3.0f;
    public float doubleClickMagnification = 1.75f;
}
