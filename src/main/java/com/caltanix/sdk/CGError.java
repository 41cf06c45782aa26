package com.caltanix.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Errors reported to the callbacks. The extra tells what went wrong and is set by the code that
 * reports the error.
 */
public enum CGError {
    FailedToClipPhoto,
    FailedToOpenGallery,
    FailedToShowPicture,
    FailedToCompressedPicture,
    CompressionExpectationsNotMet,
    CompressionPictureIsTooLarge;

    private String extra;

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("error", name()).put("extra", extra).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
