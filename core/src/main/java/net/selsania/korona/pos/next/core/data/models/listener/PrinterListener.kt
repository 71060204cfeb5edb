/*
 * Suspending printer callbacks for paper status changes and for print requests that carry a Base64
 * image, keyed by POS id.
 */
package net.selsania.korona.pos.next.core.data.models.listener

import java.util.UUID
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus

interface PrinterListener : Listener {
    suspend fun onPaperStatusChange(posId: UUID, paperStatus: PaperStatus)
    /**
     * The default returns true, so implementers need not override it.
     */
    suspend fun onPrint(posId: UUID, base64Image: String): Boolean {
        return true
    }
}
