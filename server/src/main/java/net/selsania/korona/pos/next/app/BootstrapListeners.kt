/*
 * Turns the core's device and transaction callbacks into app messages for the tills. Most
 * listeners convert a core enum or payload into the app model and wrap the enums. They then pass
 * the result to sendIfSubscribed, which hands a SubscriptionUpdate with an empty first field to
 * WebsocketPos for the given pos id. The profile and auto-print listeners read per-till session
 * state from WebsocketPos, and the scan listener feeds text into input handling instead of sending
 * an update.
 */
package net.selsania.korona.pos.next.app

import java.util.UUID
import kotlinx.uuid.toJavaUUID
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.app.backend.websocket.messages.handle
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.data.models.listener.CashDrawerStateListener
import net.selsania.korona.pos.next.core.data.models.listener.CreditAuthorizationTerminalMessageListener
import net.selsania.korona.pos.next.core.data.models.listener.PrinterListener
import net.selsania.korona.pos.next.core.data.models.listener.ScannerListener
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.pos.PosProfile
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIdOrNull
import net.selsania.korona.pos.next.model.app.message.CashDrawer
import net.selsania.korona.pos.next.model.app.message.CreditAuthorizationTerminalMessage
import net.selsania.korona.pos.next.model.app.message.EventType
import net.selsania.korona.pos.next.model.app.message.Image
import net.selsania.korona.pos.next.model.app.message.InputAction
import net.selsania.korona.pos.next.model.app.message.PrintRequest
import net.selsania.korona.pos.next.model.app.message.Printer
import net.selsania.korona.pos.next.model.app.message.SubscriptionContent
import net.selsania.korona.pos.next.model.app.message.SubscriptionUpdate
import net.selsania.korona.pos.next.model.core.ExecutionState
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus
import io.ktor.util.decodeBase64Bytes

/*
 * The listeners the core tells its device and transaction events to; each passes them on to the
 * tills over their websockets.
 */

private suspend fun sendIfSubscribed(posId: UUID, eventType: EventType, content: SubscriptionContent) =
    WebsocketPos.sendSubscriptionUpdateIfSubscribed(posId, SubscriptionUpdate("", eventType.wrap(), content))

/**
 * The profile the till switched to, else the one its point of sale has.
 */
internal val activePosProfileListener = ActivePosProfileListener { posId, posNext ->
    val profileId = WebsocketPos.getOrNull(posId)?.activePosProfile?.id?.toJavaUUID()
        ?: posNext.fromReferenceIdOrNull(posId, Pos)?.posProfile?.id
    // The session's profile id is converted to a Java UUID so both sources give the same type; the
    // listener returns whatever this PosProfile lookup returns.
    posNext.fromReferenceIdOrNull(profileId, PosProfile)
}

/**
 * Prints automatically when the till's session has automatic printing on.
 */
internal val automaticPrintListener = object : AutomaticPrintListener {
    // False when the pos has no session, or when the session's flag is false or null.
    override suspend fun onRequest(posId: UUID): Boolean = WebsocketPos.getOrNull(posId)?.automaticPrinting == true
}

internal val cashDrawerStateListener = object : CashDrawerStateListener {
    // Maps the core drawer state to the app enum value of the same name; the when is exhaustive,
    // so a new core value fails compilation until mapped.
    override suspend fun onStateChange(posId: UUID, state: CashDrawerState) {
        val appState = when (state) {
            CashDrawerState.OPEN -> net.selsania.korona.pos.next.model.app.message.CashDrawerState.OPEN
            CashDrawerState.CLOSED -> net.selsania.korona.pos.next.model.app.message.CashDrawerState.CLOSED
            CashDrawerState.NOT_PROVIDED -> net.selsania.korona.pos.next.model.app.message.CashDrawerState.NOT_PROVIDED
        }
        // Every state is sent, NOT_PROVIDED included.
        sendIfSubscribed(posId, EventType.CASH_DRAWER, CashDrawer(state = appState.wrap()))
    }
}

internal val creditAuthorizationTerminalMessageListener = object : CreditAuthorizationTerminalMessageListener {
    override suspend fun process(messageLines: List<String>, executionState: ExecutionState, posId: UUID) {
        // The message lines and the execution state are passed on unchanged.
        sendIfSubscribed(
            posId,
            EventType.CREDIT_AUTHORIZATION_TERMINAL_MESSAGE,
            CreditAuthorizationTerminalMessage(messageLines = messageLines, executionState = executionState),
        )
    }
}

/**
 * Paper states go to the tills that follow the printer; each rendered print also goes to the tills
 * that print themselves (PRINT_REQUEST), and the device prints it as well.
 */
internal val printerListener = object : PrinterListener {
    override suspend fun onPaperStatusChange(posId: UUID, paperStatus: PaperStatus) {
        // Exhaustive mapping to the app paper states; the result is wrapped once for use below.
        val state = when (paperStatus) {
            PaperStatus.SUFFICIENT -> Printer.PaperState.SUFFICIENT
            PaperStatus.NEAR_END -> Printer.PaperState.NEAR_END
            PaperStatus.END -> Printer.PaperState.END
            PaperStatus.NOT_PROVIDED -> Printer.PaperState.NOT_PROVIDED
        }.wrap()
        // The same wrapped value fills both paperStatus and paperState.
        sendIfSubscribed(posId, EventType.PRINTER, Printer(paperStatus = state, paperState = state))
    }

    override suspend fun onPrint(posId: UUID, base64Image: String): Boolean {
        // The base64 text is decoded to bytes here, and the image type is always given as PNG.
        sendIfSubscribed(
            posId,
            EventType.PRINT_REQUEST,
            PrintRequest(image = Image(data = base64Image.decodeBase64Bytes(), type = Image.TypeEnum.PNG.wrap())),
        )
        // Returns true whether or not an update was sent, since the send's result is not checked.
        return true
    }
}

/**
 * A scan counts as the till's input, as if typed.
 */
internal val scannerListener = object : ScannerListener {
    override suspend fun processScan(text: String, posId: UUID) {
        // The context id is empty; handle processes the scanned text as input from the till with
        // this pos id.
        InputAction(contextId = "", input = text).handle(posId)
    }
}
