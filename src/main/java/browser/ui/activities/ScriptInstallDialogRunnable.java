/*
 * Fills the script edit dialog with the full script text, the parsed name and description, the
 * source URL and the comma-joined match patterns, then dismisses the tip dialog.
 */
package browser.ui.activities;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.moduleuser.ui.view.JsEditDialog;

class ScriptInstallDialogRunnable implements Runnable {
    final ScriptMetadataParser parser;
    final String name;
    final String description;
    final StringBuilder match;

    ScriptInstallDialogRunnable(ScriptMetadataParser parser, String name, String description, StringBuilder match) {
        this.parser = parser;
        this.name = name;
        this.description = description;
        this.match = match;
    }

    @Override
    public void run() {
        final JsEditDialog mjsd = JsEditDialog.getInstance(parser.callback.homeActivity.mContext);
        // match is read only now, after the parser has finished appending to it.
        mjsd.fillFields(parser.res, name, description, parser.callback.url, match.toString());
        TipDialog.dismiss();
    }
}
