package com.alipay.mobile.common.logging.api;

import android.util.Log;

/**
 * Stand-in for mPaaS's LoggerFactory: the trace logger, which writes to android.util.Log, and the
 * shared log context.
 */
public final class LoggerFactory {
    private static final TraceLogger TRACE_LOGGER = new TraceLogger();
    private static final LogContext LOG_CONTEXT = new LogContext();

    public static TraceLogger getTraceLogger() {
        return TRACE_LOGGER;
    }

    public static LogContext getLogContext() {
        return LOG_CONTEXT;
    }

    public static final class TraceLogger {
        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }
    }
}
