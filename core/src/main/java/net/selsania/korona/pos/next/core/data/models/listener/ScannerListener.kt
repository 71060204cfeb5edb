/*
 * A suspending callback that receives scanned text along with the POS id.
 */
package net.selsania.korona.pos.next.core.data.models.listener

import java.util.UUID

interface ScannerListener : Listener {
    suspend fun processScan(text: String, posId: UUID)
}
