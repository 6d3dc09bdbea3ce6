/*
 * Serializable and cloneable settings for one cache entry: a cache name, a raw key, the key's
 * hash, and a directory. Setting the raw key also derives the hashed key with DialogUtils.md5 and
 * sets the directory to "/core-cache/".
 */
package app.request;

import java.io.Serializable;

public class CacheConfig implements Serializable, Cloneable {

    private String cacheName = "";
    private String rawKey = "";
    private String hashedKey = "";
    private String directory = "";

    @Override
    public Object clone() throws CloneNotSupportedException {
        // This is Object.clone, a field-by-field copy; sharing the String fields between the
        // copies is harmless because strings are immutable.
        return super.clone();
    }

    public String getHashedKey() {
        return hashedKey;
    }

    public String getRawKey() {
        return rawKey;
    }

    public String getCacheName() {
        return cacheName;
    }

    public void setHashedKey(String hashedKey) {
        this.hashedKey = hashedKey;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setRawKey(String rawKey) {
        this.rawKey = rawKey;

        // A later setHashedKey or setDirectory call overrides the values derived here. If md5
        // fails, the hashed key becomes null.
        setHashedKey(DialogUtils.md5(rawKey));
        setDirectory("/core-cache/");
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }
}
