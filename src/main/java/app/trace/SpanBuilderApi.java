/*
 * Span builder type exposing a shared NOOP instance backed by NoopSpanBuilder.
 */
package app.trace;

import app.trace.api.ContextStorage;

public interface SpanBuilderApi extends ContextStorage.SpanBuilder {

    SpanBuilderApi NOOP = new NoopSpanBuilder();
}
