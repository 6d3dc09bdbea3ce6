/*
 * Declares three no-argument hooks, for finish, cancel and quit.
 */
package app.decor;

public interface ActionCallbacks {
    void onFinish();

    void onCancel();

    void onQuit();
}
