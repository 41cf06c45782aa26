package com.caltanix.sdk.utils.compressedpicture;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * What PhotoUtil.compressedPicture compresses, and how.
 */
public class CompressedPictureBean {
    public enum CompressionMode {
        MassCompression, SizeCompression, MassCompressionFirst, SizeCompressionFirst
    }

    /** Path of the source picture. */
    public String path;
    public CompressionMode compressionModeEnum;
    /** Factor that each side is scaled by in the size modes. */
    public float compressSizeProportion;
    /** Source size in KB up to which a limit applies, to that limit in KB. */
    public HashMap<Integer, Integer> compressMemorySize = new HashMap<>();
    /** Output path relative to the files folder; empty for files/CGSDKZipImages/name.jpg. */
    public String destPath;

    public String toJsonString() {
        try {
            return new JSONObject().put("path", path).put("compressionMode", compressionModeEnum)
                    .put("compressSizeProportion", compressSizeProportion)
                    .put("compressMemorySize", String.valueOf(compressMemorySize))
                    .put("destPath", destPath).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
