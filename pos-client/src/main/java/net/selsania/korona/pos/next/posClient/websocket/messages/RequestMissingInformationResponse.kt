/*
 * Works through a list of server requests for missing information one item at a time. The head of
 * the list is dispatched by its action subtype to a private handle overload, and the rest of the
 * list is passed along with it. Each overload does one of two things. It sends its action over
 * posUI.posWebsocket straight away, or it first collects values through a dialog stored in PosUI
 * or through the Pin view. Processing continues by calling handleRequestMissingInformationResponse
 * again from a send or view callback, so items are taken strictly in list order. An empty list
 * ends the chain.
 */
package net.selsania.korona.pos.next.posClient.websocket.messages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.AnswerAdditionalInfoAction
import net.selsania.korona.pos.next.model.app.message.AnswerVerificationAction
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.model.app.message.SwitchPosTransactionStateAction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.dialog.AdditionalInfoDialog
import net.selsania.korona.pos.next.posClient.components.dialog.AmountDialog
import net.selsania.korona.pos.next.posClient.components.dialog.SerialNumbersDialog
import net.selsania.korona.pos.next.posClient.components.dialog.VerificationDialog
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.posClient.utils.customerDisplayState
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.CustomerDisplayTransaction
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.WebsocketCustomerDisplay
import net.selsania.korona.pos.next.shared.theme.AppTheme

/**
 * Entry point and re-entry point of the chain. It reads the head, picks the matching overload by
 * the sealed subtype of missingInformationAction, and hands that overload a copy of the list
 * without the head. For example, [A, B, C] handles A and carries [B, C]; the callback of A's
 * handler later calls this function with [B, C].
 */
fun handleRequestMissingInformationResponse(
    appTheme: MutableState<AppTheme>,
    posUI: PosUI,
    queue: List<RequestMissingInformationResponse> = emptyList()
) {
    // With the default argument, a call without a list returns here at once; this is also where
    // the recursion stops once every item has been handled.
    if (queue.isEmpty()) {
        return
    }

    val missingInformationResponse = queue.first()
    when (val missingInformationAction = missingInformationResponse.missingInformationAction) {
        is RequestMissingInformationResponse.AddAccountTransactionAction -> {
            handle(
                action = missingInformationAction.action,
                appTheme = appTheme,
                posUI = posUI,
                missingInformation = missingInformationAction.missingInformation,
                queue = buildList {
                    // remove drops the first element equal to the head, which is the head itself,
                    // so [A, B, A] becomes [B, A] and a later equal item is still processed. The
                    // input list is never modified.
                    addAll(queue)
                    remove(missingInformationResponse)
                }
            )
        }

        is RequestMissingInformationResponse.AddSaleBundleAction -> {
            handle(
                action = missingInformationAction.action,
                appTheme = appTheme,
                posUI = posUI,
                missingInformation = missingInformationAction.missingInformation,
                queue = buildList {
                    addAll(queue)
                    remove(missingInformationResponse)
                }
            )
        }

        is RequestMissingInformationResponse.AuthorizeCashierAction -> {
            // The whole AuthorizeCashierAction response is passed, not only its
            // missingInformation, because the Pin view below is built from that response object.
            handle(
                action = missingInformationAction.action,
                appTheme = appTheme,
                posUI = posUI,
                missingInformationAction = missingInformationAction,
                queue = buildList {
                    addAll(queue)
                    remove(missingInformationResponse)
                }
            )
        }

        is RequestMissingInformationResponse.AnswerVerificationAction -> {
            handle(
                action = missingInformationAction.action,
                appTheme = appTheme,
                posUI = posUI,
                missingInformation = missingInformationAction.missingInformation,
                queue = buildList {
                    addAll(queue)
                    remove(missingInformationResponse)
                }
            )
        }

        is RequestMissingInformationResponse.AnswerAdditionalInfoAction -> {
            // The optional flag is read from the queued response rather than from the action and
            // is forwarded unchanged to AdditionalInfoDialog.
            handle(
                action = missingInformationAction.action,
                appTheme = appTheme,
                posUI = posUI,
                missingInformation = missingInformationAction.missingInformation,
                queue = buildList {
                    addAll(queue)
                    remove(missingInformationResponse)
                },
                optional = missingInformationResponse.optional
            )
        }

        is RequestMissingInformationResponse.SwitchPosTransactionStateAction -> {
            // This subtype carries no missing information, so its handler only sends the action.
            handle(
                action = missingInformationAction.action,
                appTheme = appTheme,
                posUI = posUI,
                queue = buildList {
                    addAll(queue)
                    remove(missingInformationResponse)
                }
            )
        }
    }
}

/**
 * Sends the action and resumes the list from the send callback. When posWebsocket holds null, the
 * safe call skips both the send and the callback, and the remaining list is not processed.
 */
private fun handle(
    action: SwitchPosTransactionStateAction,
    appTheme: MutableState<AppTheme>,
    posUI: PosUI,
    queue: List<RequestMissingInformationResponse>
) {
    posUI.posWebsocket.value?.send(action) {
        handleRequestMissingInformationResponse(
            appTheme = appTheme,
            posUI = posUI,
            queue = queue
        )
    }
}

private fun handle(
    action: AnswerAdditionalInfoAction,
    appTheme: MutableState<AppTheme>,
    posUI: PosUI,
    missingInformation: MissingInformation<EnumWrapper<RequestMissingInformationResponse.AnswerAdditionalInfoAction.Information>>,
    queue: List<RequestMissingInformationResponse>,
    optional: Boolean
) {
    // Shows the additional-info dialog by storing it in posUI.additionalInfoDialog. The dialog's
    // callback receives either the answered action or null.
    posUI.additionalInfoDialog.value = AdditionalInfoDialog(
        state = true,
        action = action,
        missingInformation = missingInformation,
        callBack = { responseAction ->
            if (responseAction == null) {
                // A null answer sends nothing and moves straight on to the rest of the list.
                handleRequestMissingInformationResponse(
                    appTheme = appTheme,
                    posUI = posUI,
                    queue = queue
                )

                return@AdditionalInfoDialog
            }

            posUI.posWebsocket.value?.send(responseAction) {
                // Resumes after the answer is sent. When the safe call yields null, for example
                // when posWebsocket holds null, the elvis branch below resumes the list directly,
                // so the chain continues in both cases.
                handleRequestMissingInformationResponse(
                    appTheme = appTheme,
                    posUI = posUI,
                    queue = queue
                )
            } ?: handleRequestMissingInformationResponse(
                appTheme = appTheme,
                posUI = posUI,
                queue = queue
            )
        },
        optional = optional
    )
}

private fun handle(
    action: AnswerVerificationAction,
    appTheme: MutableState<AppTheme>,
    posUI: PosUI,
    missingInformation: MissingInformation<EnumWrapper<RequestMissingInformationResponse.AnswerVerificationAction.Information>>,
    queue: List<RequestMissingInformationResponse>
) {
    // Unlike the additional-info handler, this one resumes the list only from the send callback,
    // which runs only when posWebsocket is not null.
    posUI.verificationDialog.value = VerificationDialog(
        state = true,
        action = action,
        missingInformation = missingInformation,
        callBack = { responseAction ->

            posUI.posWebsocket.value?.send(responseAction) {
                handleRequestMissingInformationResponse(
                    appTheme = appTheme,
                    posUI = posUI,
                    queue = queue
                )
            }
        }
    )
}

private fun handle(
    action: AuthorizeCashierAction,
    appTheme: MutableState<AppTheme>,
    posUI: PosUI,
    missingInformationAction: RequestMissingInformationResponse.AuthorizeCashierAction,
    queue: List<RequestMissingInformationResponse>
) {
    // An empty missingInformation list means nothing has to be asked, so the action is sent as it
    // is and the list continues after the send.
    if (missingInformationAction.missingInformation.isEmpty()) {
        posUI.posWebsocket.value?.send(action) {
            handleRequestMissingInformationResponse(
                appTheme = appTheme,
                posUI = posUI,
                queue = queue
            )
        }

        return
    }

    // Only the first entry of missingInformation decides the branch; any further entries are not
    // inspected here.
    when (missingInformationAction.missingInformation.first().information.knownValue) {
        RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN,
        RequestMissingInformationResponse.AuthorizeCashierAction.Information.PASSWORD -> {
            // Both PIN and PASSWORD replace the current POS view with the Pin view, which receives
            // the whole response. The trailing lambda resumes the list when that view invokes it.
            posUI.currentPosView.value = PosView.Pin(missingInformationAction) {
                handleRequestMissingInformationResponse(
                    appTheme = appTheme,
                    posUI = posUI,
                    queue = queue
                )
            }

            // Pushes a fresh snapshot of the current transaction, language, theme and customer
            // display configuration to every connected customer display. The snapshot is launched
            // on MainScope without waiting, so the Pin view is already set when it is sent.
            MainScope().launch {
                WebsocketCustomerDisplay.sendToAll(
                    CustomerDisplayTransaction(
                        transaction = posUI.transaction.value,
                        languageTag = posUI.lyricist.languageTag,
                        theme = appTheme.value,
                        configuration = posUI.posConfiguration.value?.posCustomerDisplayConfiguration,
                        state = posUI.transaction.value.customerDisplayState()
                    ),
                )
            }
        }

        null -> {
            TODO()
        }
    }
}

/**
 * Collects the missing fields of a sale bundle one per call. Each dialog callback calls this
 * overload again with the returned action and with the answered field removed. For example,
 * [PRICE, SERIAL_NUMBERS] opens the amount dialog, then the serial numbers dialog, then sends the
 * completed action. The outer list is passed through unchanged, so the next queued item starts
 * only after the bundle is sent.
 */
private fun handle(
    action: AddSaleBundleAction,

    appTheme: MutableState<AppTheme>,
    posUI: PosUI,
    missingInformation: List<MissingInformation<EnumWrapper<RequestMissingInformationResponse.AddSaleBundleAction.Information>>>,
    queue: List<RequestMissingInformationResponse>
) {
    val missingInformationField =
        missingInformation.firstOrNull()

    // All fields are collected at this point: send the accumulated action, then resume the outer
    // list.
    if (missingInformationField == null) {
        posUI.posWebsocket.value?.send(action) {
            handleRequestMissingInformationResponse(
                appTheme = appTheme,
                posUI = posUI,
                queue = queue
            )
        }

        return
    }

    when (missingInformationField.information.knownValue) {
        RequestMissingInformationResponse.AddSaleBundleAction.Information.PRICE -> {
            // The dialog's callback delivers the action back; it is cast to AddSaleBundleAction
            // and becomes the base for the next step, so values gathered in earlier steps are
            // kept.
            posUI.amountDialog.value = AmountDialog(
                state = true,
                action = action,
                callBack = { response ->
                    handle(
                        action = response as AddSaleBundleAction,
                        appTheme = appTheme,
                        posUI = posUI,
                        missingInformation = buildList {
                            // Removes the field that was just asked for, so [PRICE,
                            // SERIAL_NUMBERS] recurses with [SERIAL_NUMBERS].
                            addAll(missingInformation)
                            remove(missingInformationField)
                        },
                        queue = queue
                    )
                }
            )
        }

        RequestMissingInformationResponse.AddSaleBundleAction.Information.SERIAL_NUMBERS -> {
            // Same step as for the price, using the serial numbers dialog; its result is likewise
            // fed into the next recursive call.
            posUI.serialNumbersDialog.value = SerialNumbersDialog(
                state = true,
                action = action,
                callBack = { response ->
                    handle(
                        action = response as AddSaleBundleAction,
                        appTheme = appTheme,
                        posUI = posUI,
                        missingInformation = buildList {
                            addAll(missingInformation)
                            remove(missingInformationField)
                        },
                        queue = queue
                    )
                }
            )
        }

        null -> {
            TODO()
        }
    }
}

/**
 * Same field-by-field loop as for sale bundles. Each collected action is sent only once the
 * missingInformation list is empty, and then the outer list resumes.
 */
private fun handle(
    action: AddAccountTransactionAction,

    appTheme: MutableState<AppTheme>,
    posUI: PosUI,
    missingInformation: List<MissingInformation<EnumWrapper<RequestMissingInformationResponse.AddAccountTransactionAction.Information>>>,
    queue: List<RequestMissingInformationResponse>
) {
    val missingInformationField =
        missingInformation.firstOrNull()

    if (missingInformationField == null) {
        posUI.posWebsocket.value?.send(action) {
            handleRequestMissingInformationResponse(
                appTheme = appTheme,
                posUI = posUI,
                queue = queue
            )
        }

        return
    }

    // SERIAL_NUMBERS is the only field this overload collects; each answer recurses with that
    // entry removed until the list is empty.
    when (missingInformationField.information.knownValue) {

        RequestMissingInformationResponse.AddAccountTransactionAction.Information.SERIAL_NUMBERS -> {
            posUI.serialNumbersDialog.value = SerialNumbersDialog(
                state = true,
                action = action,
                callBack = { response ->
                    handle(
                        action = response as AddAccountTransactionAction,
                        appTheme = appTheme,
                        posUI = posUI,
                        missingInformation = buildList {
                            addAll(missingInformation)
                            remove(missingInformationField)
                        },
                        queue = queue
                    )
                }
            )
        }

        null -> {
            TODO()
        }
    }
}
