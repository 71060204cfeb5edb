/*
 * Passes each scan to two listeners in sequence, previous first, casting both to ScannerListener.
 * An exception in the first keeps the second from running.
 */
package net.selsania.korona.pos.next.core.utils

import java.util.UUID

import net.selsania.korona.pos.next.core.data.models.listener.Listener
import net.selsania.korona.pos.next.core.data.models.listener.ScannerListener

internal class ChainedScannerListener(
	private val previousListener: Listener?,
	private val listener: Listener
): ScannerListener {
	override suspend fun processScan(
		text: String, posId: UUID
	) {
		(previousListener as ScannerListener).processScan(text, posId)
		(listener as ScannerListener).processScan(text, posId)
	}
}
