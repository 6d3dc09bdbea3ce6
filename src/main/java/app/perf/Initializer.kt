package app.perf

import rum.tracking.ContextInitializer

/**
 * Adds no members of its own to ContextInitializer.
 */
interface Initializer : ContextInitializer
