/*
 * Span context whose trace id and span id are both empty strings; it is shared as one INSTANCE,
 * and toString returns the interface's simple name.
 */
package app.trace;

final class NoopSpanContext implements SpanContextApi {

    static final NoopSpanContext INSTANCE = new NoopSpanContext();

    @Override
    public String getTraceId() {
        return "";
    }

    @Override
    public String getSpanId() {
        return "";
    }

    @Override
    public String toString() {
        return SpanContextApi.class.getSimpleName();
    }
}
