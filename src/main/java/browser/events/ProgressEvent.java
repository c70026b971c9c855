package browser.events;

/**
 * Download progress in percent, posted on EventBus while an Aria task runs and at 100 when it is done.
 */
public class ProgressEvent {
    private int progress;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
