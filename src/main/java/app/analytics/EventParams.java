/*
 * Collects the properties of one analytics event in a Properties map; put returns this so that
 * calls can be chained.
 */
package app.analytics;

import com.segment.analytics.Properties;

/**
 * The properties of one analytics event.
 */
public class EventParams {

    private final Properties properties = new Properties();

    public EventParams put(String key, Object value) {
        properties.putValue(key, value);
        return this;
    }

    /**
     * Package-private, so only classes in app.analytics, such as ApiClient, read the map.
     */
    Properties getProperties() {
        return properties;
    }
}
