/*
 * Span builder whose start() creates no span and returns the shared ContextApi.NOOP, the same
 * value getContext gives.
 */
package app.trace;

import app.trace.api.Context2;

final class NoopSpanBuilder implements SpanBuilderApi {

    @Override
    public Context2 start() {
        return getContext();
    }

    public Context2 getContext() {
        return ContextApi.NOOP;
    }

    @Override
    public String toString() {
        return SpanBuilderApi.class.getSimpleName();
    }
}
