package net.selsania.korona.pos.next.core.utils

import java.util.UUID

import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.data.models.listener.Listener

/**
 * Internal class to chain two [AutomaticPrintListener]s together; the result of the previous one is returned.
 */
internal class ChainedAutomaticPrintListener(
    private val previousListener: Listener?,
    private val listener: Listener,
) : AutomaticPrintListener {
    /**
     * The previous listener runs first and its answer is returned. The second listener's result is
     * ignored.
     */
    override suspend fun onRequest(posId: UUID): Boolean {
        val result = (previousListener as AutomaticPrintListener).onRequest(posId)

        (listener as AutomaticPrintListener).onRequest(posId)

        return result
    }
}
