/*
 * Runnable whose only work is a single ImageClassifier.getInstance call with the activity.
 */
package browser;

import ai.raltanor.ui.BrowserActivity;

import app.filter.ImageClassifier;

/**
 * Started off the main thread by BrowserActivity.loadPolicy when an image level is in use: loads
 * the image classifier's model ahead of the first image, so pages don't wait for it. Task 0 is the
 * only one.
 */
public final class ConnectivityCheckTask implements Runnable {
    private final BrowserActivity activity;

    public ConnectivityCheckTask(BrowserActivity activity, int task) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The returned instance isn't kept; the call is made so that the classifier is ready
        // before an image needs it.
        ImageClassifier.getInstance(activity);
    }
}
