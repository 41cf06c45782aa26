/*
 * Carries one log record's fields. Builder fills a single instance through chained setters.
 */
package com.caltanix.sdk.utils.LogUtils.bean;

import com.caltanix.sdk.utils.LogUtils.CGLog;

/**
 * One log record, written by LogUtil.terminal.
 */
public class CGNormalReportLog {
    public static final String CORE_MODULE = "core";

    public String tag;
    public String module;
    public CGLog.LogType logType;
    public CGLog.LogLevel logLevel;
    public String methodName;
    public String eTag;
    public String eventParams;
    public String logs;

    public static class Builder {
        /**
         * The one record that every setter writes into. build returns this same object, so a
         * setter called after build still changes a record already handed out.
         */
        private final CGNormalReportLog log = new CGNormalReportLog();

        /**
         * Tag and module are the only fields set up front. Any field left unset stays null and
         * prints as "null" in LogUtil.terminal. A null level is written at debug.
         */
        public Builder(String tag, String module) {
            log.tag = tag;
            log.module = module;
        }

        public Builder module(String module) {
            log.module = module;
            return this;
        }

        public Builder logType(CGLog.LogType logType) {
            log.logType = logType;
            return this;
        }

        public Builder logLevel(CGLog.LogLevel logLevel) {
            log.logLevel = logLevel;
            return this;
        }

        public Builder methodName(String methodName) {
            log.methodName = methodName;
            return this;
        }

        public Builder eTag(String eTag) {
            log.eTag = eTag;
            return this;
        }

        public Builder eventParams(String eventParams) {
            log.eventParams = eventParams;
            return this;
        }

        public Builder logs(String logs) {
            log.logs = logs;
            return this;
        }

        public CGNormalReportLog build() {
            return log;
        }
    }
}
