/*
 * Context type that exposes a shared NOOP instance backed by NoopContext.
 */
package app.trace;

import app.trace.api.Context2;

public interface ContextApi extends Context2 {

    ContextApi NOOP = new NoopContext();
}
