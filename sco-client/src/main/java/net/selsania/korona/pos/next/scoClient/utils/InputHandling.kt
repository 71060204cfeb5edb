/*
 * Collects printable characters from hardware key events into one module-level buffer and, on
 * Enter, routes the finished text by the current view. In the SCO view it is evaluated as
 * JavaScript in the web view. In the attendant-login view it passes through handleMessage, which
 * is limited to attendant authorization. handleMessage recognizes prefixed special messages and
 * otherwise sends the raw input over the websocket.
 */
package net.selsania.korona.pos.next.scoClient.utils

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.InputAction
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.views.CurrentView

/**
 * Shared by every handler returned from keyEventHandler; holds the characters typed since the last
 * Enter or clearInputBuffer call.
 */
private val inputBuffer = mutableStateOf("")
const val specialMessagePrefix = "!SCO!"

/**
 * A non-empty only list restricts which special types are honored, and any input outside it is
 * dropped instead of being sent as an InputAction.
 */
fun handleMessage(
    scoUI: ScoUI,
    input: String,
    only: List<SpecialMessageType> = listOf(),
) {
    when {
        input.startsWith(SpecialMessageType.ATTENDANT_AUTHORIZE.prefix) -> {
            if (only.isEmpty() || only.contains(SpecialMessageType.ATTENDANT_AUTHORIZE)) {
                // Fields are indexed in the "!"-split input, so index 3 holds the pin and index 4
                // an optional password; fewer than four parts throws.
                val split = input.split("!")
                val pin = split[3]
                val password = split.getOrNull(4)
                scoUI.posNextWebsocket.value?.send(AuthorizeCashierAction("internal", pin, password))
            }
        }


        input.startsWith(SpecialMessageType.OVERRIDE_ATTENDANT_VIEW.prefix) -> {
            if (only.isEmpty() || only.contains(SpecialMessageType.OVERRIDE_ATTENDANT_VIEW)) {
                val split = input.split("!")
                val posId = split[3]

                // A malformed id is swallowed here and leaves the view unchanged; the view
                // switches only when the id equals the configured POS id.
                kotlin.runCatching {
                    if (UUID(posId) == scoUI.posConfiguration.value?.id) {
                        scoUI.currentView.value = CurrentView.ATTENDANT
                    }
                }
            }
        }

        // Plain input is forwarded only when no filter was given.
        only.isEmpty() -> {
            scoUI.posNextWebsocket.value?.send(InputAction("internal", input))
        }
    }
}

fun keyEventHandler(scoUI: ScoUI): (KeyEvent) -> Boolean {
    return { event ->
        if (scoUI.showOsk.value) {
            false
        } else {
            // Counting only key-down events buffers each press once; the DEL_KEY_CODE key is
            // ignored entirely.
            if (event.type == KeyEventType.KeyDown && event.key.keyCode != DEL_KEY_CODE) {
                if (listOf(Key.Enter, Key.NumPadEnter).contains(event.key)) {
                    // complete the buffer when enter is pressed
                    val buffer = inputBuffer.value
                    when (scoUI.currentView.value) {
                        CurrentView.SCO -> {
                            // escape the buffer for use inside a JavaScript string literal
                            val escaped = buffer.replace("\\", "\\\\").replace("\"", "\\\"")
                            // Prefixed input goes straight to sendInput. Other input is first
                            // dispatched as a cancelable SCO_INPUT event and is sent only if no
                            // listener calls preventDefault.
                            val js = if (buffer.startsWith(specialMessagePrefix)) {
                                """PosNextSCO.sendInput("$escaped")"""
                            } else {
                                """
                                if (document.dispatchEvent(new CustomEvent('SCO_INPUT', { detail: "$escaped", cancelable: true }))) {
                                    PosNextSCO.sendInput("$escaped");
                                }
                            """.trimIndent()
                            }
                            scoUI.webViewNavigator.value?.evaluateJavaScript(js)
                        }

                        CurrentView.ATTENDANT_LOGIN -> handleMessage(
                            scoUI,
                            buffer,
                            listOf(SpecialMessageType.ATTENDANT_AUTHORIZE)
                        )

                        else -> {}
                    }
                    // The buffer is cleared in every view, so pressing Enter in any other view
                    // discards the typed text.
                    clearInputBuffer()
                } else {
                    // collect the chars
                    val char = event.utf16CodePoint.takeIf { it != 0 }?.toChar()?.takeIf {
                        it.code in (32 until 256)
                    }

                    if (char != null) {
                        inputBuffer.value += char
                    }
                }
            }

            // Never consume the event
            false
        }
    }
}

fun clearInputBuffer() {
    inputBuffer.value = ""
}




private const val DEL_KEY_CODE = 536870912L
