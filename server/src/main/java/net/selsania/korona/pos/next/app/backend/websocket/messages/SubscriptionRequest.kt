/*
 * Handles a client's websocket subscription request for one POS and builds the update messages
 * that push the current state of a subscribed event type. handle unwraps the request's enum
 * wrappers and adds or removes the subscription in WebsocketPos. On subscribe it sends an instant
 * snapshot through updateSyncedSubscriptions, which picks the target POS ids and asks
 * getSyncedSubscriptionMessage for one message per POS and event type. Subscribing to
 * PRINT_REQUEST also makes sure the POS has a printer device. Unsubscribing from it drops a
 * PseudoPrinter again.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import io.ktor.util.decodeBase64Bytes
import java.util.UUID
import kotlinx.serialization.encodeToString
import net.selsania.korona.pos.next.EnumWrapper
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
import net.selsania.korona.pos.next.model.core.ExecutionState
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus
import org.koin.java.KoinJavaComponent

/**
 * Both wrappers must carry a known value. Otherwise a NextException with GENERAL_ERROR is thrown,
 * and the subscription state is not touched.
 */
suspend fun SubscriptionRequest.handle(posId: UUID) {
    // For example, an event type string this build does not know leaves knownValue null and only
    // unknownValue set, so the request fails here.
    val eventTypeEnum = (eventType.knownValue) ?: throw NextException("Unknown ${EventType::class.simpleName}: ${eventType.unknownValue}", MessageKey.GENERAL_ERROR)
    val actionTypeEnum = (actionType.knownValue) ?: throw NextException("Unknown ${SubscriptionRequest.ActionType::class.simpleName}: ${actionType.unknownValue}", MessageKey.GENERAL_ERROR)

    when (actionTypeEnum) {
        SubscriptionRequest.ActionType.SUBSCRIBE -> {
            // The subscription is registered before the instant update below is sent, so that
            // update is sent only after this POS is recorded as a subscriber.
            WebsocketPos.addSubscription(posId, eventTypeEnum)
            // Send an instant update with the current data upon subscription
            when (val eventType = eventTypeEnum) {
                EventType.PRINT_REQUEST -> {
                    // DeviceManager comes from Koin under the posNext qualifier. inject returns a
                    // Lazy, and value resolves it.
                    val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, qualifier = Bootstrap.posNext.qualifier).value
                    // If no printer is found for this POS, a PseudoPrinter with a default
                    // DeviceConfiguration is created and registered for it. An existing printer is
                    // left as it is.
                    deviceManager.findPrinterForPos(posId)?:run {
                        val device = PseudoPrinter(Bootstrap.posNext, DeviceConfiguration(), false)
                        deviceManager.initPosDevice(device, posId)
                    }
                }
                // Passing this posId limits the instant snapshot to the subscribing POS instead of
                // every subscriber of the event type.
                EventType.PLUGIN_API -> updateSyncedSubscriptions(posId = posId, eventTypes = listOf(EventType.PLUGIN_API))
                EventType.POS_CONFIGURATION -> updateSyncedSubscriptions(posId = posId, eventTypes = listOf(EventType.POS_CONFIGURATION))
                EventType.CASH_DRAWER -> updateSyncedSubscriptions(posId = posId, eventTypes = listOf(EventType.CASH_DRAWER))
                EventType.PRINT_PREVIEW -> updateSyncedSubscriptions(posId = posId, eventTypes = listOf(EventType.PRINT_PREVIEW))
                EventType.PRINTER -> updateSyncedSubscriptions(posId = posId, eventTypes = listOf(EventType.PRINTER))
                EventType.MASTER_DATA_UPDATE -> updateSyncedSubscriptions(posId = posId, eventTypes = listOf(EventType.MASTER_DATA_UPDATE))
                // noop for events that do not require instant update on subscription
                EventType.EXTERNAL_SYSTEM_CALL, EventType.CREDIT_AUTHORIZATION_TERMINAL_MESSAGE -> Unit
            }
        }
        SubscriptionRequest.ActionType.UNSUBSCRIBE -> {
            WebsocketPos.removeSubscription(posId, eventTypeEnum)
            // Identity comparison is enough here because each enum constant exists once.
            if (eventTypeEnum === EventType.PRINT_REQUEST) {
                val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, qualifier = Bootstrap.posNext.qualifier).value
                // Only the first PseudoPrinter among this POS's devices is removed from the cache.
                // Other devices stay registered.
                deviceManager.getDevicesForPOS(posId)
                    .firstOrNull { it is PseudoPrinter }
                    ?.let {
                        deviceManager.removeDeviceFromCache(it, posId)
                    }
            }
        }
    }
}

/**
 * Pushes fresh content for each listed event type. A given posId targets only that POS. A null
 * posId targets every POS id that WebsocketPos lists as subscribed to that event type. contextId
 * defaults to "" and is copied into every message.
 */
suspend fun updateSyncedSubscriptions(posId: UUID? = null, contextId: String = "", eventTypes: List<EventType>) {
    for (eventType in eventTypes) {
        // For example, with posId null and eventTypes [CASH_DRAWER, PRINTER], each type gets its
        // own subscriber list and a separate message per subscribed POS.
        val posIds = posId?.let { listOf(it) } ?: WebsocketPos.getAllSubscribed(eventType).keys

        for (posId in posIds) {
            // A null message means the event type has no synced content, so that POS is skipped.
            // The message is rebuilt for each POS because most contents depend on posId.
            val message = getSyncedSubscriptionMessage(eventType, contextId, posId) ?: continue
            WebsocketPos.sendSubscriptionUpdateIfSubscribed(posId, message)
        }
    }
}

// Wraps a known enum value into an EnumWrapper of its own enum class
private inline fun <reified T : Enum<T>> T.asEnumWrapper() = EnumWrapper(name, arrayOf(this), T::class)

/**
 * Builds a snapshot SubscriptionUpdate for one POS. It returns null for event types that are only
 * pushed by other code paths.
 */
private suspend fun getSyncedSubscriptionMessage(eventType: EventType, contextId: String, posId: UUID): SubscriptionUpdate? = when (eventType) {
    EventType.PRINT_REQUEST,
    EventType.EXTERNAL_SYSTEM_CALL,
    EventType.CREDIT_AUTHORIZATION_TERMINAL_MESSAGE
    -> null // noop for events, that do not require an update
    // The content does not depend on posId. A true updating flag maps to RUNNING, and false maps
    // to IDLE.
    EventType.MASTER_DATA_UPDATE -> SubscriptionUpdate(
        contextId = contextId,
        eventType = EventType.MASTER_DATA_UPDATE.asEnumWrapper(),
        content = MasterDataUpdate(
            updating = Bootstrap.posNext.isMasterDataUpdating(),
            executionState = if (Bootstrap.posNext.isMasterDataUpdating()) ExecutionState.RUNNING else ExecutionState.IDLE
        )
    )
    EventType.PLUGIN_API -> {
        // The POS's current transaction is converted into a plugin API request. That request is
        // then serialized to a JSON string with Bootstrap.pluginApiJson.
        val cart = getCurrentTransaction(posId)
        val pluginApiRequestResult = cart.toPluginApiRequest()
        SubscriptionUpdate(
            contextId = contextId,
            eventType = EventType.PLUGIN_API.asEnumWrapper(),
            content = PluginApi(
                request =
                    Bootstrap
                        .pluginApiJson
                        .encodeToString(pluginApiRequestResult.request)
            )
        )
    }
    // A missing configuration throws instead of returning null. The exception leaves
    // updateSyncedSubscriptions, so POS ids after this one get no update in that call.
    EventType.POS_CONFIGURATION -> {
        SubscriptionUpdate(
            contextId = contextId,
            eventType = EventType.POS_CONFIGURATION.asEnumWrapper(),
            content = getPosConfiguration(posId) ?: throw NextException("Pos configuration not found for pos $posId", MessageKey.GENERAL_ERROR)
        )
    }
    EventType.CASH_DRAWER -> {
        val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, qualifier = Bootstrap.posNext.qualifier)
            .value
        // The device-side cash drawer state is mapped constant by constant onto the message
        // model's enum of the same name. That enum is written fully qualified because the imported
        // CashDrawerState is the device-side one.
        val state = deviceManager.queryCashDrawerState(posId)
        SubscriptionUpdate(
            contextId = contextId,
            eventType = EventType.CASH_DRAWER.asEnumWrapper(),
            content = CashDrawer(
                state = when (state) {
                    CashDrawerState.OPEN -> net.selsania.korona.pos.next.model.app.message.CashDrawerState.OPEN
                    CashDrawerState.CLOSED -> net.selsania.korona.pos.next.model.app.message.CashDrawerState.CLOSED
                    CashDrawerState.NOT_PROVIDED -> net.selsania.korona.pos.next.model.app.message.CashDrawerState.NOT_PROVIDED
                }.asEnumWrapper()
            )
        )
    }
    EventType.PRINT_PREVIEW -> {
        val cart = getCurrentTransaction(posId)
        // The renderer returns the receipt as a base64 string. It is decoded back to raw bytes for
        // the Image, which is tagged as PNG.
        val receiptRendered = PrintNextRendererHelper.renderBase64(cart, Bootstrap.posNext)
        SubscriptionUpdate(
            contextId = contextId,
            eventType = EventType.PRINT_PREVIEW.asEnumWrapper(),
            content = PrintPreview(image = Image(data = receiptRendered.decodeBase64Bytes(), type = Image.TypeEnum.PNG.asEnumWrapper()))
        )
    }
    EventType.PRINTER -> {
        val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, qualifier = Bootstrap.posNext.qualifier)
            .value
        // Each PaperStatus constant maps to the Printer.PaperState constant with the same name.
        // Because the when is exhaustive, adding a PaperStatus constant forces this mapping to be
        // extended before it compiles.
        val paperStatus = deviceManager.queryPaperStatus(posId)
        val paperStatusJournal = deviceManager.queryPaperStatus(posId)
        SubscriptionUpdate(
            contextId = contextId,
            eventType = EventType.PRINTER.asEnumWrapper(),
            content = Printer(
                paperStatus =
                    when (paperStatus) {
                        PaperStatus.SUFFICIENT -> Printer.PaperState.SUFFICIENT
                        PaperStatus.NEAR_END -> Printer.PaperState.NEAR_END
                        PaperStatus.END -> Printer.PaperState.END
                        PaperStatus.NOT_PROVIDED -> Printer.PaperState.NOT_PROVIDED
                    }.asEnumWrapper(),
                paperState =
                    when (paperStatusJournal) {
                        PaperStatus.SUFFICIENT -> Printer.PaperState.SUFFICIENT
                        PaperStatus.NEAR_END -> Printer.PaperState.NEAR_END
                        PaperStatus.END -> Printer.PaperState.END
                        PaperStatus.NOT_PROVIDED -> Printer.PaperState.NOT_PROVIDED
                    }.asEnumWrapper()
            )
        )
    }
}
