/*
 * Declares a one-method callback that receives a text result.
 */
package app.meeting.holders;

public interface ResultCallback {
    void onResult(String text);
}
