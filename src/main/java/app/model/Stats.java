/*
 * Holds eight long values behind plain accessors. Nothing here computes or checks them, so, for
 * example, hits plus misses equals total only if the caller sets the values that way.
 */
package app.model;

/**
 * Cache invalidation times, one per screen.
 */
public class Stats {
    /**
     * Every field starts at 0. Using long throughout lets counts and byte sizes pass int's
     * 2,147,483,647 limit without overflowing.
     */
    private long total;
    private long hits;
    private long misses;
    private long evictions;
    private long size;
    private long bytes;
    private long peak;
    private long errors;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getHits() {
        return hits;
    }

    public void setHits(long hits) {
        this.hits = hits;
    }

    public long getMisses() {
        return misses;
    }

    public void setMisses(long misses) {
        this.misses = misses;
    }

    public long getEvictions() {
        return evictions;
    }

    public void setEvictions(long evictions) {
        this.evictions = evictions;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public long getPeak() {
        return peak;
    }

    public void setPeak(long peak) {
        this.peak = peak;
    }

    public long getErrors() {
        return errors;
    }

    public void setErrors(long errors) {
        this.errors = errors;
    }
}
