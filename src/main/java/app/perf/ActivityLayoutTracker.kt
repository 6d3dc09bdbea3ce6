/*
 * Records a timestamp each time a started activity's decor view finishes a layout pass. The
 * tracker adds itself as the layout listener when an activity starts and removes itself when it
 * stops. Each pass creates a Time and records it only if the registry currently holds a Collector.
 */
package app.perf

import android.app.Activity
import android.view.ViewTreeObserver
import rum.collector.Collector
import rum.core.Time
import rum.monitor.Registry
import rum.tracking.ActivityLifecycleAdapter

class ActivityLayoutTracker : ActivityLifecycleAdapter(), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * If the window or decor view is missing, this gives null and the listener is neither added
     * nor removed.
     */
    private fun Activity.getDecorViewTreeObserver(): ViewTreeObserver? {
        return window?.decorView?.viewTreeObserver
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        activity.getDecorViewTreeObserver()?.addOnGlobalLayoutListener(this)
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        activity.getDecorViewTreeObserver()?.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val t0 = Time()
        val perf = Registry.get()
        if(perf is Collector) {
            perf.record(t0)
        }
    }
}
