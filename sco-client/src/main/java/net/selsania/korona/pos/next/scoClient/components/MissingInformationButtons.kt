/*
 * Shows the pending attendant confirmations and missing-information prerequisites as full-width
 * yellow buttons. Each button opens a dialog, and the actions that result are sent over scoUI's
 * websocket. Confirmations come from scoUI.currentAttendantConfirmations and open a local
 * confirmation dialog. Its confirm path sends the confirmation's completion actions, and both of
 * its buttons remove the confirmation from the list. Missing information is a pair of a pending
 * action and its remaining prerequisites, and each reply to a prerequisite dialog removes one of
 * them. Only when none remain do the action's own entries get buttons, and the final action is
 * sent and the pair is cleared once all entries are done.
 */
package net.selsania.korona.pos.next.scoClient.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import be.digitalia.compose.htmlconverter.htmlToAnnotatedString

import cafe.adriel.lyricist.LocalStrings

import net.selsania.korona.pos.next.model.app.message.ActionRequest
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation.AdditionalInfoDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation.AmountDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation.SerialNumbersDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation.VerificationDialog
import net.selsania.korona.pos.next.scoClient.utils.wrapInParentheses
import net.selsania.korona.pos.next.shared.components.NoOsk

/**
 * Everything below is read from scoUI state holders, so a change to the confirmations list, to the
 * missing-information pair or to a dialog holder recomposes this function and rebuilds the
 * buttons.
 */
@Composable
fun MissingInformationButtons(scoUI: ScoUI) {
    // One colour set and one modifier are shared by every button here, so confirmation,
    // prerequisite and entry buttons all look alike: yellow with black text when enabled, gray
    // with white when disabled.
    val buttonColors = ButtonColors(
        containerColor = Color.Yellow,
        contentColor = Color.Black,
        disabledContainerColor = Color.Gray,
        disabledContentColor = Color.White,
    )
    // Each button fills the row width and leaves a 5 dp gap below, so several buttons stack into a
    // column.
    val modifier = Modifier
        .fillMaxWidth()
        .padding(bottom = 5.dp)
    // This holds the whole configuration of the confirmation dialog: visibility, texts, icon and
    // the two actions. Every close path replaces it with a default-constructed instance instead of
    // changing fields.
    val attendantConfirmationDialog = remember { mutableStateOf(AttendantConfirmationDialog()) }
    // The dialog is composed only while the held configuration's state flag is true. NoOsk is
    // composed next to it for as long as it is open.
    if (attendantConfirmationDialog.value.state) {
        NoOsk()
        AlertDialog(
            onDismissRequest = remember { {
                attendantConfirmationDialog.value = AttendantConfirmationDialog()
            } },
            confirmButton = {
                TextButton(
                    onClick = remember { {
                        // The configuration is read at click time, so this runs whichever
                        // confirmation opened the dialog last.
                        attendantConfirmationDialog.value.confirmAction()
                        attendantConfirmationDialog.value = AttendantConfirmationDialog()
                    } },
                ) {
                    Text(
                        color = Color.Black,
                        text = attendantConfirmationDialog.value.confirmText
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = remember { {
                        // dismissAction removes the confirmation without sending anything. The
                        // reset on the next line leaves the dialog closed even if the action
                        // itself did not reset it.
                        attendantConfirmationDialog.value.dismissAction()
                        attendantConfirmationDialog.value = AttendantConfirmationDialog()
                    } },
                ) {
                    // The cancel label is the fixed string set when the configuration was built.
                    // The confirm label comes from the lyricist strings at that moment.
                    Text(text = attendantConfirmationDialog.value.cancelText)
                }
            },
            icon = attendantConfirmationDialog.value.icon,
            title = { Text(text = attendantConfirmationDialog.value.title) },
            text = {
                Text(text = htmlToAnnotatedString(attendantConfirmationDialog.value.message))
            },
        )
    }
    // Each pending confirmation gets its own button. Removing one from the list with minus
    // produces a new list value, which recomposes this loop without that button.
    scoUI.currentAttendantConfirmations.value.forEach { c ->
        Row {
            Button(
                onClick = remember(c, scoUI) { {
                    // Confirming sends every entry of c.onCompleteActions over the websocket.
                    // Nothing is sent while scoUI.posNextWebsocket is null, yet c is still
                    // removed. Both paths drop c from the list and reset the dialog. The icon is a
                    // TooltipIcon with a fixed warning text at 32 dp.
                    attendantConfirmationDialog.value = AttendantConfirmationDialog(
                        state = true,
                        icon = {
                            TooltipIcon(
                                text = "Dangerous Button!\nThis button will bypass SCO's systems integrity mechanisms by allowing the user to force actions with which SCO is normally set up to prevent theft/fraud and regulatory problems.\nSee also: Odin",
                                size = 32.dp,
                            )
                        },
                        title = c.title,
                        message = c.message,
                        confirmText = scoUI.lyricist.strings.confirm,
                        cancelText = "Ablehnen",
                        confirmAction = {
                            c.onCompleteActions.forEach { scoUI.posNextWebsocket.value?.send(it) }
                            scoUI.currentAttendantConfirmations.value =
                                scoUI.currentAttendantConfirmations.value - c
                            attendantConfirmationDialog.value = AttendantConfirmationDialog()
                        },
                        dismissAction = {
                            scoUI.currentAttendantConfirmations.value =
                                scoUI.currentAttendantConfirmations.value - c
                            attendantConfirmationDialog.value = AttendantConfirmationDialog()
                        },
                    )
                } },
                modifier = modifier,
                shape = RoundedCornerShape(10.dp),
                colors = buttonColors
            ) {
                // The button shows the confirmation's title, the same text the dialog uses as its
                // heading.
                Text(text = c.title)
            }
        }
    }
    // The pair's first part is the pending request, which carries the action to finish. The second
    // part is the collection of prerequisites still open. When the holder is null, nothing below
    // is composed.
    scoUI.currentMissingInformation.value?.let { (_, remainingPrerequisites) ->
        val prerequisitesCallback: (RequestMissingInformationResponse) -> Unit =
            remember(scoUI) { { completedAction ->
                scoUI.currentMissingInformation.value =
                    scoUI.currentMissingInformation.value!!.first to scoUI.currentMissingInformation.value!!.second - completedAction
            } }
        // Prerequisite buttons are always shown first. The action's own entry buttons further down
        // appear only once this collection is empty.
        remainingPrerequisites.forEach {
            // Within this local extension, `it` is the current prerequisite and `this` is the
            // label. An optional prerequisite gets its label passed through wrapInParentheses.
            fun String.wrapIfOptional() = if (it.optional) wrapInParentheses() else this
            // Only verification and additional-info prerequisites get a button. Any other
            // prerequisite type is never shown, so it can never be removed.
            when (val action = it.missingInformationAction) {
                is RequestMissingInformationResponse.AnswerVerificationAction -> {
                    Row {
                        Button(
                            onClick = remember(scoUI, action, prerequisitesCallback, it) { {
                                scoUI.verificationDialog.value = VerificationDialog(
                                    state = true,
                                    missingInformationAction = scoUI.currentMissingInformation.value!!.first.missingInformationAction,
                                    targetAction = action.action,
                                    missingInformation = action.missingInformation,
                                    callBack = { action ->
                                        scoUI.posNextWebsocket.value?.send(action) {
                                            // This `it` is the reply passed to send's callback,
                                            // not the prerequisite from the outer loop.
                                            prerequisitesCallback(it)
                                        }
                                    },
                                )
                            } },
                            modifier = modifier,
                            shape = RoundedCornerShape(10.dp),
                            colors = buttonColors
                        ) {
                            // The label is chosen by the known enum value. When the value did not
                            // map to a known constant, knownValue is null and the raw unknownValue
                            // string is shown instead; this assumes it is then present.
                            val information = action.missingInformation.information
                            Text(
                                text = when (information.knownValue) {
                                    RequestMissingInformationResponse.AnswerVerificationAction.Information.ANSWER -> {
                                        LocalStrings.current.verificationTypeAnswer.wrapIfOptional()
                                    }

                                    RequestMissingInformationResponse.AnswerVerificationAction.Information.OK -> {
                                        LocalStrings.current.verificationTypeOk.wrapIfOptional()
                                    }

                                    RequestMissingInformationResponse.AnswerVerificationAction.Information.CHECK -> {
                                        LocalStrings.current.verificationTypeCheck.wrapIfOptional()
                                    }

                                    RequestMissingInformationResponse.AnswerVerificationAction.Information.DATE_OF_BIRTH -> {
                                        LocalStrings.current.verificationTypeDateOfBirth.wrapIfOptional()
                                    }

                                    null -> {
                                        (information.unknownValue!!).wrapIfOptional()
                                    }
                                }
                            )
                        }
                    }
                }

                is RequestMissingInformationResponse.AnswerAdditionalInfoAction -> {
                    Row {
                        Button(
                            onClick = remember(scoUI, action, prerequisitesCallback, it) { {
                                // The dialog's optional flag is taken from the prerequisite. A
                                // null result from the dialog sends nothing, so the prerequisite
                                // stays open and its button stays visible.
                                scoUI.additionalInfoDialog.value = AdditionalInfoDialog(
                                    state = true,
                                    action = action.action,
                                    missingInformation = action.missingInformation,
                                    callBack = { action ->
                                        action?.let { answer ->
                                            scoUI.posNextWebsocket.value?.send(answer) {
                                                prerequisitesCallback(it)
                                            }
                                        }
                                    },
                                    optional = it.optional,
                                )
                            } },
                            modifier = modifier,
                            shape = RoundedCornerShape(10.dp),
                            colors = buttonColors
                        ) {
                            Text(text = LocalStrings.current.additionalInfo.wrapIfOptional())
                        }
                    }
                }

                else -> {}
            }
        }
        // The pending request is sent only when no prerequisites remain. Sending then clears the
        // missing-information holder, which removes this whole block on the next composition.
        // While prerequisites remain, a request passed in here is dropped without being sent.
        val actionCallback: (ActionRequest) -> Unit = remember(scoUI) { { request ->
            if (scoUI.currentMissingInformation.value!!.second.isEmpty()) {
                scoUI.posNextWebsocket.value?.send(request)
                scoUI.currentMissingInformation.value = null
            }
        } }
        // The action is read from the holder again instead of from the destructured pair. The
        // branches below differ in which missing entries they can offer.
        when (val action = scoUI.currentMissingInformation.value?.first?.missingInformationAction) {
            is RequestMissingInformationResponse.AddSaleBundleAction -> {
                // A working copy of the action's missing entries. Each finished dialog removes its
                // entry, and the action is sent when the copy becomes empty. It is rebuilt from
                // action.missingInformation when the action changes.
                val missingInformation = remember(action) {
                    // With entries SERIAL_NUMBERS and PRICE, finishing the serial dialog leaves
                    // [PRICE] and sends nothing. Finishing the amount dialog then empties the
                    // list, and the request it returned goes to actionCallback.
                    mutableStateListOf<MissingInformation<*>>().also {
                        it.addAll(action.missingInformation)
                    }
                }
                // The entry buttons appear only after every prerequisite above has been completed.
                if (scoUI.currentMissingInformation.value?.second?.isEmpty() == true) {
                    // The buttons are built from the unchanging action.missingInformation, not
                    // from the working copy, so an entry's button stays visible after its dialog
                    // finishes. An entry whose known value is null gets no button.
                    action.missingInformation.forEach { currentMissingInformation ->
                        when (currentMissingInformation.information.knownValue) {
                            null -> {}

                            // Each entry button captures its own entry, so finishing its dialog
                            // removes exactly that entry from the working copy.
                            RequestMissingInformationResponse.AddSaleBundleAction.Information.SERIAL_NUMBERS -> {
                                Row {
                                    Button(
                                        onClick = remember(
                                            action,
                                            scoUI,
                                            missingInformation,
                                            currentMissingInformation,
                                            actionCallback
                                        ) {
                                            {
                                                scoUI.serialNumbersDialog.value =
                                                    SerialNumbersDialog(
                                                        state = true,
                                                        action = action.action,
                                                        callBack = {
                                                            missingInformation.remove(currentMissingInformation)
                                                            if (missingInformation.isEmpty()) {
                                                                // Only the dialog that empties the working copy
                                                                // forwards its request. Earlier dialogs' results are
                                                                // not sent from here.
                                                                actionCallback(it)
                                                            }
                                                        }
                                                    )
                                            }
                                        },
                                        modifier = modifier,
                                        shape = RoundedCornerShape(10.dp),
                                        colors = buttonColors
                                    ) {
                                        Text(text = LocalStrings.current.additionalInfoSerialNumbers)
                                    }
                                }
                            }

                            // A price entry opens the amount dialog with the same action the
                            // serial numbers dialog receives.
                            RequestMissingInformationResponse.AddSaleBundleAction.Information.PRICE -> {
                                Row {
                                    Button(
                                        onClick = remember(
                                            action,
                                            scoUI,
                                            missingInformation,
                                            currentMissingInformation,
                                            actionCallback
                                        ) {
                                            {
                                                // The amount dialog replaces whatever is held in
                                                // scoUI.amountDialog, so a later click starts a new
                                                // dialog for this entry.
                                                scoUI.amountDialog.value = AmountDialog(
                                                    state = true,
                                                    action = action.action,
                                                    callBack = {
                                                        missingInformation.remove(currentMissingInformation)
                                                        if (missingInformation.isEmpty()) {
                                                            // The price path sends the action with the entered
                                                            // price once its entry is the last one removed.
                                                            actionCallback(it)
                                                        }
                                                    },
                                                )
                                            }
                                        },
                                        modifier = modifier,
                                        shape = RoundedCornerShape(10.dp),
                                        colors = buttonColors
                                    ) {
                                        Text(text = LocalStrings.current.setPriceManual)
                                    }
                                }
                            }
                        }
                    }
                }
                // An action that arrives with no missing entries is sent here during composition,
                // once actionCallback finds no prerequisites left. For example, an empty entry
                // list with no prerequisites goes out on the first composition. The holder is then
                // cleared.
                if (missingInformation.isEmpty()) {
                    actionCallback(action.action)
                }
            }

            is RequestMissingInformationResponse.AddAccountTransactionAction -> {
                // This branch uses the same working-copy approach as the bundle branch, starting
                // from the action's missing entries.
                val missingInformation = mutableStateListOf<MissingInformation<*>>().also {
                    it.addAll(action.missingInformation)
                }
                if (scoUI.currentMissingInformation.value?.second?.isEmpty() == true) {
                    action.missingInformation.forEach { currentMissingInformation ->
                        when (currentMissingInformation.information.knownValue) {
                            null -> {}

                            // This action type only offers a serial-numbers entry. Entries with
                            // any other known value get no button here.
                            RequestMissingInformationResponse.AddAccountTransactionAction.Information.SERIAL_NUMBERS -> {
                                Row {
                                    Button(
                                        onClick = remember(
                                            action,
                                            scoUI,
                                            missingInformation,
                                            currentMissingInformation,
                                            actionCallback
                                        ) {
                                            {
                                                // Finishing the dialog removes this entry. Once the
                                                // copy is empty, the request the dialog returned is
                                                // forwarded to actionCallback.
                                                scoUI.serialNumbersDialog.value =
                                                    SerialNumbersDialog(
                                                        state = true,
                                                        action = action.action,
                                                        callBack = {
                                                            missingInformation.remove(currentMissingInformation)
                                                            if (missingInformation.isEmpty()) {
                                                                actionCallback(it)
                                                            }
                                                        }
                                                    )
                                            }
                                        },
                                        modifier = modifier,
                                        shape = RoundedCornerShape(10.dp),
                                        colors = buttonColors
                                    ) {
                                        Text(text = LocalStrings.current.additionalInfoSerialNumbers)
                                    }
                                }
                            }
                        }
                    }
                }
                // This works as in the bundle branch: an action with no missing entries is sent as
                // soon as the prerequisites are done.
                if (missingInformation.isEmpty()) {
                    actionCallback(action.action)
                }
            }

            else -> {}
        }
    }
}
