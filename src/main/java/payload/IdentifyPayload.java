/*
 * Builds an identify payload by giving type identify, the context and the options to the base
 * class and storing the traits under "traits"; toString shows only the user id.
 */
package payload;

import tracking.PayloadContext;
import tracking.PayloadOptions;
import tracking.UserTraits;

public class IdentifyPayload extends Payload {
    public IdentifyPayload(PayloadContext context, PayloadOptions options, UserTraits traits) {
        super(Type.identify, context, options);
        put("traits", traits);
    }

    @Override
    public String toString() {
        return "IdentifyPayload{\"userId=\"" + userId() + "}";
    }
}
