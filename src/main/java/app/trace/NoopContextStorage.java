/*
 * Storage that records nothing. The current context is always ContextApi.NOOP, every span name
 * gets SpanBuilderApi.NOOP, and close() does nothing.
 */
package app.trace;

import app.trace.api.Context2;
import app.trace.api.ContextStorage;

final class NoopContextStorage implements ContextStorageApi {

    /**
     * The single instance that ContextStorages.getStorage returns.
     */
    static final ContextStorageApi INSTANCE = new NoopContextStorage();

    @Override
    public void close() {
    }

    @Override
    public Context2 getCurrentContext() {
        return ContextApi.NOOP;
    }

    @Override
    public ContextStorage.SpanBuilder createSpan(final String spanName) {
        return SpanBuilderApi.NOOP;
    }

    @Override
    public String toString() {
        return ContextStorageApi.class.getSimpleName();
    }
}
