/*
 * Pairs wall-clock milliseconds with a nanoTime reading, both taken at construction unless they
 * are passed in.
 */
package rum.core

data class Time(
    val timestamp: Long = System.currentTimeMillis(),
    val nanoTime: Long = System.nanoTime()
)
