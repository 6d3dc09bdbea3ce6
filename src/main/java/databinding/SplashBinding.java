/*
 * Inflates the splash layout without a parent and keeps only its root view, since no child views
 * are used.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.brilalor.android.app.R;

/**
 * The views of layout splash.
 */
public class SplashBinding {

    private final View root;

    private SplashBinding(View root) {
        this.root = root;
    }

    public static SplashBinding inflate(LayoutInflater inflater) {
        return new SplashBinding(inflater.inflate(R.layout.splash, null, false));
    }

    public View getRoot() {
        return root;
    }
}
