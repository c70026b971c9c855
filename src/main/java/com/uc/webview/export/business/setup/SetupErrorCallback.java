/*
 * Turns each value received as a callback into a setup failure: it logs the value as a SetupError,
 * reports a setup-exception code through the owning task's reporter, then hands the error to that
 * task's onSetupFailed.
 */
package com.uc.webview.export.business.setup;

import android.webkit.ValueCallback;

import com.uc.webview.export.business.errors.ErrorCodes;
import com.uc.webview.export.internal.setup.SetupError;
import com.uc.webview.export.internal.utility.Log;

/**
 * Receives setup exceptions, reports them and hands them to the owning task.
 */
final class SetupErrorCallback implements ValueCallback {
    final SetupTask owner;

    SetupErrorCallback(final SetupTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceiveValue(Object webkitError) {
        // A value that is not a SetupError throws ClassCastException here, before anything is
        // logged or reported.
        SetupError error = (SetupError) webkitError;
        Log.d(SetupTask.getTag(), "exception " + error);
        // The code is reported before onSetupFailed runs, so it is recorded even if the failure
        // handler throws.
        owner.reporter.report(ErrorCodes.SETUP_EXCEPTION);
        owner.onSetupFailed(error);
    }
}
