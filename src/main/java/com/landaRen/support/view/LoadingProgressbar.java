/*
 * Drives a horizontal progress bar for page loads. setSchedule sets the progress and hides the bar
 * once it reaches getMax(), and reset shows it empty for the next load.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A horizontal page-load bar: visible while loading, hidden once the load is complete.
 */
public class LoadingProgressbar extends ProgressBar {

    public LoadingProgressbar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    /**
     * Shows progress out of getMax(); at the maximum the bar hides.
     */
    public void setSchedule(int progress) {
        setProgress(progress);
        // With the default maximum of 100, a progress of 99 keeps the bar shown, while 100 or more
        // hides it.
        setVisibility(progress >= getMax() ? View.GONE : View.VISIBLE);
    }

    /**
     * Back to empty and visible, for a new load.
     */
    public void reset() {
        setProgress(0);
        setVisibility(View.VISIBLE);
    }
}
