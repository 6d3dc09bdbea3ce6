/*
 * Span context interface with no members of its own, implemented by NoopSpanContext.
 */
package app.trace;

import app.trace.api.SpanContext;

public interface SpanContextApi extends SpanContext {
}
