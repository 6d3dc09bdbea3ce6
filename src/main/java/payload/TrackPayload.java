/*
 * Builds a track payload: the base class gets type track with the context and options, and the
 * event name and properties are stored under "event" and "properties" for getEvent and toString to
 * read back.
 */
package payload;

import tracking.EventParams;
import tracking.PayloadContext;
import tracking.PayloadOptions;

public class TrackPayload extends Payload {
    public TrackPayload(PayloadContext context, PayloadOptions options, String event, EventParams properties) {
        super(Type.track, context, options);
        put("event", event);
        put("properties", properties);
    }

    public String getEvent() {
        return getString("event");
    }

    @Override
    public String toString() {
        return "TrackPayload{\"" + getEvent() + "\"}";
    }
}
