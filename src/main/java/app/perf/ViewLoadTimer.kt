/*
 * Measures per-view load time in nanoseconds and keeps the start time, the last elapsed time and
 * the first-load flags in a weak map, so views with no other references drop out. track or
 * startLoading begin timing, and finishLoading stores the time elapsed since the start.
 * resetLoading clears the timing and marks the view as having finished once, so the next
 * finishLoading keeps firstTimeLoading false. Untracked views read as a null time and as not
 * first-time.
 */
package app.perf

import java.util.WeakHashMap

class ViewLoadTimer() {

    private data class ViewLoadingInfo(
        var loadingStart: Long?,
        var loadingTime: Long = 0,
        var firstTimeLoading: Boolean = true,
        var finishedLoadingOnce: Boolean = false
    )

    private val viewInfoMap = WeakHashMap<Any, ViewLoadingInfo>()

    fun getLoadingTime(view: Any): Long? {
        return viewInfoMap[view]?.loadingTime
    }

    fun isFirstTimeLoading(view: Any): Boolean {
        return viewInfoMap[view]?.firstTimeLoading ?: false
    }

    fun track(view: Any) {
        // Always replaces any existing entry, resetting its flags as well as the start time.
        viewInfoMap[view] = ViewLoadingInfo(loadingStart = System.nanoTime())
    }

    fun untrack(view: Any) {
        viewInfoMap.remove(view)
    }

    fun finishLoading(view: Any) {
        viewInfoMap[view]?.also { viewLoadingInfo ->
            viewLoadingInfo.loadingTime = viewLoadingInfo.loadingStart?.let {
                // For example, a start at 1_000 and a finish at 4_500 give 3_500; a null start, as
                // after resetLoading, gives 0.
                System.nanoTime().minus(it)
            } ?: 0

            if (viewLoadingInfo.finishedLoadingOnce) {
                viewLoadingInfo.firstTimeLoading = false
            }
        }
    }

    fun resetLoading(view: Any) {
        viewInfoMap[view]?.also { viewLoadingInfo ->
            viewLoadingInfo.loadingTime = 0
            viewLoadingInfo.loadingStart = null
            viewLoadingInfo.firstTimeLoading = false
            viewLoadingInfo.finishedLoadingOnce = true
        }
    }

    fun startLoading(view: Any) {
        // An existing entry is kept so its flags survive; only a missing start time is filled in.
        val viewLoadingInfo = if(viewInfoMap.containsKey(view)) {
            viewInfoMap[view]
        } else {
            viewInfoMap[view] = ViewLoadingInfo(
                loadingStart = System.nanoTime()
            )
            viewInfoMap[view]
        }

        viewLoadingInfo?.also {
            if(it.loadingStart == null) {
                it.loadingStart = System.nanoTime()
            }
        }
    }
}
