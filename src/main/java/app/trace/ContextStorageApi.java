/*
 * Storage interface extending ContextStorage with no members of its own.
 */
package app.trace;

import app.trace.api.ContextStorage;

public interface ContextStorageApi extends ContextStorage {
}
