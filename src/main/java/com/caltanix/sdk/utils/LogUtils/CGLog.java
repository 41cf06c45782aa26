/*
 * Record types and levels. LogUtil.terminal writes level e as an error and any other level as
 * debug.
 */
package com.caltanix.sdk.utils.LogUtils;

public class CGLog {
    public enum LogType {
        rum
    }

    public enum LogLevel {
        d, e
    }
}
