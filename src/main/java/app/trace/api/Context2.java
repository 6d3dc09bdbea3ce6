package app.trace.api;

/**
 * A started span: its context, and end() to finish it.
 */
public interface Context2 {

    SpanContext getSpanContext();

    void end();
}
