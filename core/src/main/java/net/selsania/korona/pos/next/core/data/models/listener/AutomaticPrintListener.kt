/*
 * A suspending callback that answers a request for a POS with a Boolean.
 */
package net.selsania.korona.pos.next.core.data.models.listener

import java.util.UUID

interface AutomaticPrintListener : Listener {
    suspend fun onRequest(posId: UUID): Boolean
}
