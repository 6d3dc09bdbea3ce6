package app.perf

import android.content.Context

/**
 * Both hooks are empty, so registering this initializer has no effect.
 */
class AppInitializer : Initializer {
    /**
     * Takes a nullable context and ignores it.
     */
    override fun start(context: Context?) {

    }

    override fun prepare(context: Context) {
    }

}
