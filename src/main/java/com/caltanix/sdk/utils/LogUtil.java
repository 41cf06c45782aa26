package com.caltanix.sdk.utils;

import android.util.Log;

import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

public class LogUtil {
    /**
     * Writes the record to logcat at its level, under its tag.
     */
    public static void terminal(CGNormalReportLog log) {
        Log.println(log.logLevel == CGLog.LogLevel.e ? Log.ERROR : Log.DEBUG, log.tag,
                log.module + "/" + log.logType + " " + log.methodName + " [" + log.eTag + "] "
                        + log.eventParams + " | " + log.logs);
    }
}
