/*
 * Fans one external-system-call notification out to two listeners held as the generic Listener
 * type. Each is cast to ExternalSystemCallListener at call time, and the previous listener runs
 * first.
 */
package net.selsania.korona.pos.next.core.utils

import java.util.UUID

import net.selsania.korona.pos.next.core.data.models.ExternalSystemCall
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.data.models.listener.Listener
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction

internal class ChainedExternalSystemCallListener(
	private val previousListener: Listener?,
	private val listener: Listener
): ExternalSystemCallListener {
	
	// Both listeners are notified; the previous listener's result is returned
	override suspend fun notifyNewCalls(
		calls: List<ExternalSystemCall>, posId: UUID, salesTransaction: SalesTransaction
	): Map<UUID, Result<Unit>> {
		// The previous listener finishes before the second starts, so if it throws, the second is
		// never notified. Both must implement ExternalSystemCallListener or the cast fails.
		val previousResult = (previousListener as ExternalSystemCallListener).notifyNewCalls(calls, posId, salesTransaction)
		(listener as ExternalSystemCallListener).notifyNewCalls(calls, posId, salesTransaction)
		return previousResult
	}
}
