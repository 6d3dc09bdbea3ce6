/*
 * Lazily created, process-wide holder for the Application object, providing string lookup and
 * layout inflation through it. setApplication must be called before the other methods are used;
 * until then getApplication returns null.
 */
package app.request;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AppHolder {

    private static AppHolder instance;
    private Application application;
    /**
     * Once created, this inflater stays bound to the application that was set at that time, even
     * if setApplication is called again later.
     */
    private LayoutInflater inflater;

    private AppHolder() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppHolder getInstance() {

        if (instance == null) {
            instance = new AppHolder();
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public String getString(int id) {
        String value;
        // Any failure, including the NullPointerException raised when no application has been set,
        // is printed and turns into an empty string.
        try {
            value = getApplication().getString(id);
        } catch (Exception e) {
            value = "";
            e.printStackTrace();
        }
        return value;
    }

    /**
     * inflate creates its inflater once, from the application, and reuses it. inflateWithContext
     * uses an inflater from the context it is given on each call.
     */
    public View inflate(int id, ViewGroup parent, boolean attachToParent) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getApplication());

        }
        return inflater.inflate(id, parent, attachToParent);
    }

    public View inflateWithContext(Context context, int id, ViewGroup parent, boolean attachToParent) {

        return LayoutInflater.from(context).inflate(id, parent, attachToParent);
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
