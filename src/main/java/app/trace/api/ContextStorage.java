package app.trace.api;

/**
 * Creates spans by name and holds the current one.
 */
public interface ContextStorage {

    void close();

    Context2 getCurrentContext();

    SpanBuilder createSpan(String spanName);

    interface SpanBuilder {

        Context2 start();
    }
}
