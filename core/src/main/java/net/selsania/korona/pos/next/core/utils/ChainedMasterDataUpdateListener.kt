/*
 * Presents two listeners as one MasterDataUpdateListener by passing each update to both in
 * sequence.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.data.models.listener.Listener
import net.selsania.korona.pos.next.core.data.models.listener.MasterDataUpdateListener

/**
 * previousListener updates before listener. Both must implement MasterDataUpdateListener.
 */
internal class ChainedMasterDataUpdateListener(
	private val previousListener: Listener?,
	private val listener: Listener
): MasterDataUpdateListener {
	/**
	 * listener starts only after previousListener's suspend call returns, and a throw from
	 * previousListener, including a failed cast, skips listener.
	 */
	override suspend fun processUpdate() {
		(previousListener as MasterDataUpdateListener).processUpdate()
		(listener as MasterDataUpdateListener).processUpdate()
	}
}
