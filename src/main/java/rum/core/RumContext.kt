/*
 * Holds application, session, view and action identifiers; the application and session ids default
 * to NULL_UUID and the rest default to null.
 */
package rum.core

import java.util.UUID

data class RumContext(
    val applicationId: String = NULL_UUID,
    val sessionId: String = NULL_UUID,
    val viewId: String? = null,
    val viewName: String? = null,
    val viewUrl: String? = null,
    val actionId: String? = null

) {
    companion object {
        val NULL_UUID = UUID(0, 0).toString()
    }
}
