/*
 * Turns a tap on the download prompt into a DownloadEvent, using the URL and MIME type from the
 * DownloadPromptRunnable that created this listener, and hands the event to its HomeActivity.
 */
package browser.ui.activities;

import android.view.View;

import com.norvanex.modulebase.events.DownloadEvent;
import com.norvanex.modulebase.file.FileUtils;

class DownloadClickListener implements View.OnClickListener {
    final DownloadPromptRunnable prompt;

    DownloadClickListener(DownloadPromptRunnable prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(View v) {
        // No content-disposition is passed, so the file name is guessed from the URL and MIME type
        // alone.
        String reallyFileName = FileUtils.guessFileName(prompt.url, null, prompt.type);
        DownloadEvent downloadEvent = new DownloadEvent();
        downloadEvent.setUrl(prompt.url);
        downloadEvent.setFileName(reallyFileName);
        prompt.homeActivity.onDownloadEvent(downloadEvent);
    }
}
