/*
 * Context that does nothing: its span context is the shared NoopSpanContext, end() has no effect,
 * and toString returns the interface name.
 */
package app.trace;

import app.trace.api.SpanContext;

final class NoopContext implements ContextApi {

    @Override
    public SpanContext getSpanContext() {
        return NoopSpanContext.INSTANCE;
    }

    @Override
    public void end() {
    }

    @Override
    public String toString() {
        return ContextApi.class.getSimpleName();
    }
}
