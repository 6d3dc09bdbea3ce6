package com.brilalor.android.app.listener;

/**
 * An interface between the activity and the handler attached to a view
 */
public interface IBackPressListener {
    /**
     * The boolean result goes back to the activity, which decides what true or false means.
     */
    boolean onBackPressed();
}
