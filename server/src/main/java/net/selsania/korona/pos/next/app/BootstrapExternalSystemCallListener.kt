/*
 * Converts incoming calls to API models and splits them by subtype: display URLs travel together
 * in one websocket subscription update, while each system URL is handled against the POS and
 * transaction. Both result maps are keyed by the call id as a Java UUID and merged into the return
 * value.
 */
package net.selsania.korona.pos.next.app

import kotlinx.uuid.toJavaUUID
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toApiModel
import net.selsania.korona.pos.next.app.backend.utils.call.handle
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.ExternalSystemCall
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.model.app.message.EventType
import net.selsania.korona.pos.next.model.app.message.ExternalSystemCalls
import net.selsania.korona.pos.next.model.app.message.SubscriptionUpdate
import java.util.UUID
import net.selsania.korona.pos.next.model.app.message.ExternalSystemCall as ApiExternalSystemCall

/**
 * Sends display URLs to the subscribed POS and handles system URLs,
 * returning a result per call id.
 */
internal val externalSystemCallListener = object : ExternalSystemCallListener {
    override suspend fun notifyNewCalls(
        calls: List<ExternalSystemCall>,
        posId: UUID,
        transaction: SalesTransaction
    ): Map<UUID, Result<Unit>> {
        val systemCalls = calls.map { it.toApiModel() }
        // A call whose API model is neither subtype falls into neither list, so it gets no entry
        // in the returned map.
        val systemUrls = systemCalls.filterIsInstance<ApiExternalSystemCall.SystemUrl>()
        val displayUrls = systemCalls.filterIsInstance<ApiExternalSystemCall.DisplayUrl>()

        // Sending only when non-empty keeps an update with no calls from being pushed.
        if (displayUrls.isNotEmpty()) {
            WebsocketPos.sendSubscriptionUpdateIfSubscribed(
                posId,
                SubscriptionUpdate(
                    "",
                    with(EnumWrapper) { EventType.EXTERNAL_SYSTEM_CALL.wrap() },
                    ExternalSystemCalls(displayUrls)
                )
            )
        }

        // With associate, if two calls share an id, the later call's result is kept.
        val systemCallResults = systemUrls.associate {
            it.id.toJavaUUID() to it.handle(posId, transaction, it.feedback)
        }

        // display URLs are only forwarded, so they always count as successful
        val displayCallResults = displayUrls.associate {
            it.id.toJavaUUID() to Result.success(Unit)
        }

        // On a shared id, the right-hand map wins, so a display result replaces a system result.
        return systemCallResults + displayCallResults
    }
}
