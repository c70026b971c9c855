package com.uc.webview.export.business.errors;

/**
 * Stand-in for the UC web SDK's ErrorCodes: the codes its setup reports.
 */
public final class ErrorCodes {
    public static final int SETUP_EXCEPTION = 1;
}
