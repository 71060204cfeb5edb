/*
 * Handles a websocket client's subscribe and unsubscribe requests for a POS and pushes the current
 * synced state for event types that have one. On subscribe, handle records the subscription in
 * WebsocketPos and then calls updateSyncedSubscriptions so the client gets the present state at
 * once. updateSyncedSubscriptions picks the target POS ids, builds one message per POS and event
 * type with getSyncedSubscriptionMessage, and sends each non-null message. For print requests, the
 * DeviceManager gets a PseudoPrinter on subscribe if the POS has no printer, and loses it again on
 * unsubscribe.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import io.ktor.util.decodeBase64Bytes
import kotlinx.serialization.encodeToString
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.pluginApi.toPluginApiRequest
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.getPosConfiguration
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.devices.print.PseudoPrinter
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.utils.PrintNextRendererHelper
import net.selsania.korona.pos.next.model.app.message.CashDrawer
import net.selsania.korona.pos.next.model.app.message.EventType
import net.selsania.korona.pos.next.model.app.message.Image
import net.selsania.korona.pos.next.model.app.message.MasterDataUpdate
import net.selsania.korona.pos.next.model.app.message.PluginApi
import net.selsania.korona.pos.next.model.app.message.PrintPreview
import net.selsania.korona.pos.next.model.app.message.Printer
import net.selsania.korona.pos.next.model.app.message.SubscriptionRequest
import net.selsania.korona.pos.next.model.app.message.SubscriptionUpdate
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus
import org.koin.java.KoinJavaComponent
import java.util.UUID

suspend fun SubscriptionRequest.handle(posId: UUID) {
    // The local eventType shadows the wrapped property; an unrecognised wire value has no
    // knownValue, so the request is rejected with its raw unknownValue in the message.
    val eventType = eventType.knownValue ?: throw NextException("Unknown ${EventType::class.simpleName}: ${eventType.unknownValue}", MessageKey.GENERAL_ERROR)
    // An unrecognised action type gives a null knownValue, which falls through to the else branch
    // and throws.
    when (actionType.knownValue) {
        SubscriptionRequest.ActionType.SUBSCRIBE -> {
            // The subscription is registered before the initial push below, so that push targets a
            // POS that is already listed as subscribed.
            WebsocketPos.addSubscription(posId, eventType)

            when (eventType) {
                EventType.POS_CONFIGURATION -> updateSyncedSubscriptions(posId = posId, eventTypes = listOf(EventType.POS_CONFIGURATION))
                EventType.CASH_DRAWER -> updateSyncedSubscriptions(posId = posId, eventTypes = listOf(EventType.CASH_DRAWER))
                EventType.PLUGIN_API -> updateSyncedSubscriptions(posId = posId, eventTypes = listOf(EventType.PLUGIN_API))
                EventType.PRINT_PREVIEW -> updateSyncedSubscriptions(posId = posId, eventTypes = listOf(EventType.PRINT_PREVIEW))
                EventType.PRINTER -> updateSyncedSubscriptions(posId = posId, eventTypes = listOf(EventType.PRINTER))
                EventType.PRINT_REQUEST -> {
                    // Register a pseudo printer if the POS has no printer yet
                    val foundPrinter = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, Bootstrap.posNext.qualifier).value
                        .findPrinterForPos(posId)
                    // A POS that already has a printer keeps it; only a POS with none gets a
                    // PseudoPrinter, built with a default DeviceConfiguration.
                    if (foundPrinter == null) {
                        KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, Bootstrap.posNext.qualifier).value
                            .initPosDevice(PseudoPrinter(Bootstrap.posNext, DeviceConfiguration(), false), posId)
                    }
                }
                // These types have no synced state, which matches getSyncedSubscriptionMessage
                // returning null for them.
                EventType.EXTERNAL_SYSTEM_CALL -> Unit //Nothing do do on subscription
                EventType.CREDIT_AUTHORIZATION_TERMINAL_MESSAGE -> Unit //Nothing do do on subscription
                EventType.MASTER_DATA_UPDATE -> updateSyncedSubscriptions(posId = posId, eventTypes = listOf(EventType.MASTER_DATA_UPDATE))
            }
        }

        // Unsubscribing has side effects only for PRINT_REQUEST; the other types just lose the
        // subscription entry.
        SubscriptionRequest.ActionType.UNSUBSCRIBE -> {
            WebsocketPos.removeSubscription(posId, eventType)

            when (eventType) {
                EventType.PRINT_REQUEST -> {
                    // Drop the pseudo printer registered on subscription
                    KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, Bootstrap.posNext.qualifier).value
                        .getDevicesForPOS(posId)
                        .firstOrNull { it is PseudoPrinter }
                        ?.let {
                            // Only the first PseudoPrinter found for the POS is removed; if the
                            // POS has none, nothing happens.
                            KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, Bootstrap.posNext.qualifier).value
                                .removeDeviceFromCache(it, posId)
                        }
                }
                else -> Unit
            }
        }

        else -> throw NextException("Unknown ${SubscriptionRequest.ActionType::class.simpleName}: ${actionType.unknownValue}", MessageKey.GENERAL_ERROR)
    }
}

/***
 * Update all subscriptions for which the state on the core side is synced to the websocket client.
 *
 * This method sends an update for each of the given eventTypes to the subscribed POS.
 *
 * @param posId Limit update to specific POS. If null, will send the update for all POS subscribed to the event type
 * @param eventTypes Types of events to send updates for
 * @param contextId Optional context to easily match a message to a context in the clients end, since this is a
 * non-request update
 */
suspend fun updateSyncedSubscriptions(posId: UUID? = null, contextId: String = "", eventTypes: List<EventType>) {
    // Example: posId null, eventTypes [PRINTER], and two POS subscribed to PRINTER gives two
    // separately built messages, one for each POS.
    eventTypes.forEach { eventType ->
        val posIds = posId?.let { listOf(it) } ?: WebsocketPos.getAllSubscribed(eventType).keys

        // The lambda parameter shadows the outer posId, so each message is built and sent for the
        // POS being iterated.
        posIds.forEach { posId ->
            val subscriptionUpdate = getSyncedSubscriptionMessage(eventType, contextId, posId)

            // Types without synced state return null and are skipped. An exception from building
            // one message stops all remaining POS ids and event types.
            if (subscriptionUpdate != null) {
                WebsocketPos.sendSubscriptionUpdateIfSubscribed(posId, subscriptionUpdate)
            }
        }
    }

}

/**
 * Fetch the subscription update message for a event type that should be synced.
 *
 * If an event type does not need to be synced (e.g. states with no corresponding subscription method from the client)
 * you can return null.
 */
private suspend fun getSyncedSubscriptionMessage(eventType: EventType, contextId: String, posId: UUID): SubscriptionUpdate? =
    when (eventType) {
        // The when has no else branch, so adding an EventType value fails compilation until it is
        // mapped here.
        EventType.POS_CONFIGURATION -> {
            // A missing configuration throws instead of sending an empty update.
            val posConfiguration = getPosConfiguration(posId) ?: throw NextException("Pos configuration not found for pos $posId", MessageKey.GENERAL_ERROR)

            SubscriptionUpdate(
                contextId,
                EventType.POS_CONFIGURATION.wrap(),
                posConfiguration,
            )
        }

        EventType.CASH_DRAWER -> {
            // The delegated property resolves the DeviceManager lazily, on its first use in
            // queryCashDrawerState.
            val deviceManager: DeviceManager by KoinJavaComponent.inject(DeviceManager::class.java, Bootstrap.posNext.qualifier)

            SubscriptionUpdate(
                contextId,
                EventType.CASH_DRAWER.wrap(),
                CashDrawer(
                    state = deviceManager.queryCashDrawerState(posId).let {
                        // Maps the core drawer state to the message enum of the same names. It is
                        // fully qualified because the imported CashDrawerState is the core type.
                        when (it) {
                            CashDrawerState.OPEN -> net.selsania.korona.pos.next.model.app.message.CashDrawerState.OPEN
                            CashDrawerState.CLOSED -> net.selsania.korona.pos.next.model.app.message.CashDrawerState.CLOSED
                            CashDrawerState.NOT_PROVIDED -> net.selsania.korona.pos.next.model.app.message.CashDrawerState.NOT_PROVIDED
                        }
                    }.wrap()
                ),
            )
        }

        EventType.PLUGIN_API -> {
            // The current transaction is converted to a plugin API request and serialized with
            // Bootstrap.pluginApiJson. The client therefore receives it as a JSON string payload.
            val transaction = getCurrentTransaction(posId)
            val pluginApiRequest = toPluginApiRequest(transaction).request

            SubscriptionUpdate(
                contextId,
                EventType.PLUGIN_API.wrap(),
                PluginApi(Bootstrap.pluginApiJson.encodeToString(pluginApiRequest))
            )
        }

        EventType.PRINT_PREVIEW -> {
            val transaction = getCurrentTransaction(posId)
            // The renderer returns Base64 text, which is decoded back to raw bytes because Image
            // carries bytes tagged as PNG.
            val imageBase64 = PrintNextRendererHelper.renderBase64(transaction, Bootstrap.posNext)
            SubscriptionUpdate(
                contextId,
                EventType.PRINT_PREVIEW.wrap(),
                PrintPreview(
                    Image(
                        imageBase64.decodeBase64Bytes(),
                        Image.TypeEnum.PNG.wrap()
                    )
                ),
            )
        }

        EventType.PRINTER -> {
            // Resolved lazily on first use, as for the cash drawer.
            val deviceManager: DeviceManager by KoinJavaComponent.inject(DeviceManager::class.java, Bootstrap.posNext.qualifier)

            SubscriptionUpdate(
                contextId,
                EventType.PRINTER.wrap(),
                Printer(
                    paperStatus = deviceManager.queryPaperStatus(posId).let {
                        // Maps the core paper status onto Printer.PaperStatus one to one,
                        // including NOT_PROVIDED.
                        when (it) {
                            PaperStatus.SUFFICIENT -> Printer.PaperStatus.SUFFICIENT
                            PaperStatus.NEAR_END -> Printer.PaperStatus.NEAR_END
                            PaperStatus.END -> Printer.PaperStatus.END
                            PaperStatus.NOT_PROVIDED -> Printer.PaperStatus.NOT_PROVIDED
                        }
                    }.wrap()
                ),
            )
        }

        // Print requests are event-driven, not state, so nothing is pushed on sync.
        EventType.PRINT_REQUEST -> null
        EventType.EXTERNAL_SYSTEM_CALL -> null
        EventType.CREDIT_AUTHORIZATION_TERMINAL_MESSAGE -> null
        // The update carries only whether a master data update is currently running in
        // Bootstrap.posNext.
        EventType.MASTER_DATA_UPDATE -> SubscriptionUpdate(
            contextId,
            EventType.MASTER_DATA_UPDATE.wrap(),
            MasterDataUpdate(Bootstrap.posNext.isMasterDataUpdating())
        )
    }
