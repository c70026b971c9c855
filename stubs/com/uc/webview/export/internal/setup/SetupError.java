package com.uc.webview.export.internal.setup;

/**
 * Stand-in for the UC web SDK's SetupError: why setting up the UC core failed.
 */
public class SetupError extends Exception {
}
