/*
 * Converts a wall-clock timestamp into a Time by shifting the current nanoTime by the millisecond
 * gap; a timestamp 500 ms before now gives now.nanoTime minus 500,000,000.
 */
package rum.core

import java.util.concurrent.TimeUnit

fun fromTimestamp(timestamp: Long): Time {
    val now = Time()

    return Time(
        timestamp,
        now.nanoTime + TimeUnit.MILLISECONDS.toNanos(timestamp - now.timestamp)
    )
}
