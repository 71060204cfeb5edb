/*
 * Forwards printer events to two listeners in order, previous then current, casting each to
 * PrinterListener at call time. Paper status changes return nothing, while the print outcome comes
 * only from the previous listener.
 */
package net.selsania.korona.pos.next.core.utils

import java.util.UUID

import net.selsania.korona.pos.next.core.data.models.listener.Listener
import net.selsania.korona.pos.next.core.data.models.listener.PrinterListener
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus

internal class ChainedPrinterListener(
	private val previousListener: Listener?,
	private val listener: Listener
): PrinterListener {
	override suspend fun onPaperStatusChange(
		posId: UUID,
		paperStatus: PaperStatus
	) {
		(previousListener as PrinterListener).onPaperStatusChange(posId, paperStatus)
		(listener as PrinterListener).onPaperStatusChange(posId, paperStatus)
	}

	// Both listeners print; the previous listener's result is returned
	override suspend fun onPrint(
		posId: UUID,
		base64Image: String
	): Boolean {
		val previousPrint = (previousListener as PrinterListener).onPrint(posId, base64Image)
		(listener as PrinterListener).onPrint(posId, base64Image)
		// The second listener's Boolean is discarded, so a false from it does not change the
		// returned value.
		return previousPrint
	}
}
