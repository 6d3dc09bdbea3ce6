/*
 * Hands out the context storage; getStorage always returns the shared no-op instance.
 */
package app.trace;

public final class ContextStorages {

    public static ContextStorageApi getStorage() {
        return NoopContextStorage.INSTANCE;
    }
}
