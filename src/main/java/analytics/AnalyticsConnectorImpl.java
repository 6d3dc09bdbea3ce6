/*
 * Keeps one process-wide connector that passes events and user properties to a single measurement
 * object and stores listener wrappers for two fixed app ids. getInstance creates that object on
 * the first call inside a class lock. It checks a volatile field twice so that later callers skip
 * the lock. When t() on the app is true, it also subscribes to later data collection changes and
 * puts the current default into the creation bundle. logEvent and setUserProperty run origin and
 * name checks first and drop the call silently when any check fails.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.v2_2;
import com.google.firebase.analytics.connector.internal.f_2;
import com.google.firebase.e_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import l8.d_2;

import x5.n_2;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile so that the unlocked check in getInstance sees a fully assigned instance once
     * another thread has published it.
     */
    private static volatile AnalyticsConnector instance;
    final m6.a_2 appMeasurement;
    /**
     * Only a() writes to this map, and only under the keys "fiam" and "clx".
     */
    final Map listeners;

    AnalyticsConnectorImpl(m6.a_2 measurement) {
        n_2.i(measurement);
        this.appMeasurement = measurement;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(e_2 firebaseApp, Context context, d_2 subscriber) {
        n_2.i(firebaseApp);
        n_2.i(context);
        n_2.i(subscriber);
        n_2.i(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                // This second check inside the lock stops two threads that both passed the first
                // check from creating two instances.
                if (instance == null) {
                    // Capacity 1 fits the single optional key put below; when t() is false the
                    // bundle is passed on empty.
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.t()) {
                        // Forward later changes of the data collection default to the measurement instance.
                        subscriber.b(com.google.firebase.b_2.class, Runnable::run, event -> {
                            // The handler runs on the posting thread because of Runnable::run, and
                            // the class lock makes it wait while another thread is still inside
                            // the creating block.
                            boolean dataCollectionEnabled = ((com.google.firebase.b_2) event.a()).a;
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) n_2.i(AnalyticsConnectorImpl.instance)).appMeasurement.d(dataCollectionEnabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.s());
                    }
                    // Assignment comes last, after the subscription, so the field is written only
                    // once the measurement object has been built.
                    instance = new AnalyticsConnectorImpl(v2_2.s(context, null, null, null, bundle).p());
                }
            }
        }
        return instance;
    }

    /**
     * True only for a non-empty id whose stored value is non-null, so an empty id never counts as
     * registered.
     */
    private final boolean hasListener(String appId) {
        return (appId.isEmpty() || !this.listeners.containsKey(appId) || this.listeners.get(appId) == null) ? false : true;
    }

    @Override
    public AnalyticsConnector.a_3 a(String appId, AnalyticsConnector.b_2 listener) {
        Object obj;
        n_2.i(listener);
        // Null means nothing was registered: an id the check rejects, an id already registered,
        // and any id other than "fiam" or "clx" all end here.
        if (!com.google.firebase.analytics.connector.internal.b_2.d(appId)) {
            return null;
        }
        if (hasListener(appId)) {
            return null;
        }
        m6.a_2 measurement = this.appMeasurement;
        if ("fiam".equals(appId)) {
            obj = new com.google.firebase.analytics.connector.internal.d_2(measurement, listener);
        } else {
            obj = "clx".equals(appId) ? new f_2(measurement, listener) : null;
        }
        if (obj == null) {
            return null;
        }
        // The map keeps the wrapper, and the caller gets an empty anonymous handle.
        listeners.put(appId, obj);
        return new AnalyticsConnector.a_3() {
        };
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (!com.google.firebase.analytics.connector.internal.b_2.d(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.e(origin, name)) {
            return;
        }
        appMeasurement.c(origin, name, value);
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        // A null bundle becomes an empty one, so the checks below always receive a bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.d(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.b(name, bundle)) {
            return;
        }
        // For example, origin "clx" with name "_ae" passes on with _r set to 1L, while any other
        // pair is sent unchanged.
        if (com.google.firebase.analytics.connector.internal.b_2.a(origin, name, bundle)) {
            if ("clx".equals(origin) && "_ae".equals(name)) {
                bundle.putLong("_r", 1L);
            }
            appMeasurement.a(origin, name, bundle);
        }
    }
}
