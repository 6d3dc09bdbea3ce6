/*
 * Exposes the trace and span identifiers of a started span.
 */
package app.trace.api;

public interface SpanContext {

    String getTraceId();

    String getSpanId();
}
