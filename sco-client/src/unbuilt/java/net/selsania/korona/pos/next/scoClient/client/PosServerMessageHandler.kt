/*
 * Applies messages pushed by the POS server to the self-checkout UI state. handlePosServerMessage
 * runs inside scoUI.onWsMessage, which supplies a processActions flag. State mirroring
 * (transaction, configuration, print preview, dialogs) happens whatever the flag says. View
 * switches, payment steps and attendant login prompts run only when the flag is true. Payment
 * outcomes go through callbackPaymentSuccess and callbackPaymentFailed, which share the top-level
 * paymentCallback and usedPaymentMethodNumber with the webview payment API and clear both after
 * reporting. createAuthorizeCashierAction builds the PIN request used to send the UI to the
 * attendant login view.
 */
package net.selsania.korona.pos.next.scoClient.client

import io.github.aakira.napier.Napier
import io.ktor.util.encodeBase64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.model.app.message.AddPaymentAction
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.CreditAuthorizationTerminalMessage
import net.selsania.korona.pos.next.model.app.message.FailedActionResponse
import net.selsania.korona.pos.next.model.app.message.FinishPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.MasterDataUpdate
import net.selsania.korona.pos.next.model.app.message.MissingInformation
import net.selsania.korona.pos.next.model.app.message.PluginApi
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.PrintPreview
import net.selsania.korona.pos.next.model.app.message.PrintRequest
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.model.app.message.ScoConfiguration
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.SubscriptionUpdate
import net.selsania.korona.pos.next.model.app.message.SwitchPosTransactionStateAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.core.ExecutionState
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.updateUsedTemplate
import net.selsania.korona.pos.next.scoClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.scoClient.components.webview.onDisplayMessage
import net.selsania.korona.pos.next.scoClient.components.webview.onPrintPreviewUpdate
import net.selsania.korona.pos.next.scoClient.components.webview.onTransactionUpdate
import net.selsania.korona.pos.next.scoClient.components.webview.onWsMessage
import net.selsania.korona.pos.next.scoClient.components.webview.api.paymentCallback
import net.selsania.korona.pos.next.scoClient.components.webview.api.usedPaymentMethodNumber
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.store.UsedTemplate
import net.selsania.korona.pos.next.scoClient.translations.Translations
import net.selsania.korona.pos.next.scoClient.utils.OnlineTemplateProperties
import net.selsania.korona.pos.next.scoClient.utils.Position
import net.selsania.korona.pos.next.scoClient.utils.PromotionsBrowserConfiguration
import net.selsania.korona.pos.next.scoClient.utils.TemplateServer
import net.selsania.korona.pos.next.scoClient.utils.showSnackbar
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.utils.addToHistory

/**
 * Dispatches on the runtime type of the received message. A type with no branch here is only
 * passed to addToHistory. storageDir is used only by the template server calls for
 * PosConfiguration.
 */
fun ServerSendable.handlePosServerMessage(scoUI: ScoUI, scoStore: ScoStore, storageDir: String) {
    scoUI.onWsMessage(this) { processActions ->
        when (this) {

            is TransactionUpdate -> {
                // The new transaction is stored first, so the view logic below and
                // onTransactionUpdate all read the same transaction.
                scoUI.transaction.value = this.transaction

                // Every transaction update replaces the credit authorization dialog with a
                // default-constructed one, dropping any terminal messages shown before.
                scoUI.creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()

                // With processActions false the update only mirrors state: no view change and no
                // payment action is sent.
                if (processActions) {
                    // A transaction with a cashier moves the SCO or attendant login view to
                    // ATTENDANT and drops the pending authorize action; other views are left
                    // alone.
                    if (this.transaction.cashier != null) {
                        if (scoUI.currentView.value in listOf(CurrentView.SCO, CurrentView.ATTENDANT_LOGIN)) {
                            scoUI.currentAuthorizeCashierAction.value = null
                            scoUI.currentView.value = CurrentView.ATTENDANT
                        }
                    }

                    // Without a cashier, only the ATTENDANT and SETTINGS views fall back to SCO,
                    // so a pending ATTENDANT_LOGIN view survives the update.
                    if (this.transaction.cashier == null) {
                        if (scoUI.currentView.value in listOf(CurrentView.ATTENDANT, CurrentView.SETTINGS)) {
                            scoUI.currentView.value = CurrentView.SCO
                        }
                    }

                    // Only the PAYMENT state triggers a step here; every other state just passes
                    // through to the webview update.
                    when (this.transaction.state) {
                        PosTransaction.TransactionState.PAYMENT.wrap() -> {
                            // signum decides the branch: toPay of 0.00 finishes the transaction,
                            // while 5.00 (or any non-zero amount, negative included) adds a
                            // payment with the stored method number.
                            if (this.transaction.toPay.signum() == 0) {
                                // The success callback runs from the send completion, so
                                // lastFinishedTransaction and paymentCallback are touched only
                                // after the finish action has been sent.
                                scoUI.posNextWebsocket.value?.send(
                                    FinishPosTransactionAction("internal")
                                ) {
                                    callbackPaymentSuccess(scoUI, this.transaction)
                                }
                            } else {
                                // without a payment method number or an open websocket the payment fails
                                usedPaymentMethodNumber?.let { number ->
                                    scoUI.posNextWebsocket.value?.send(
                                        AddPaymentAction("internal", paymentMethod = Reference.Number(number))
                                    )
                                } ?: callbackPaymentFailed(
                                    scoUI,
                                    IllegalStateException("No payment number specified")
                                )
                            }
                        }

                        else -> {
                            /* do nothing */
                        }
                    }
                }

                // The webview is told about the transaction after any view change above, and also
                // when processActions is false.
                scoUI.onTransactionUpdate(this.transaction)
            }

            is SubscriptionUpdate -> {
                // Binding content to a local val gives it a smart cast inside each branch below.
                when (val content = this.content) {
                    is PosConfiguration -> {
                        // Promotion and online template values are reset first, so a configuration
                        // without scoConfiguration or without ads clears what an earlier one set.
                        scoUI.posConfiguration.value = content
                        scoUI.promotionsBrowserConfiguration.value = null
                        scoUI.scoTemplateOnlineProperties.value = null

                        content.scoConfiguration?.let {
                            // Only the CUSTOM UI type with a URL yields online template
                            // properties. A template chosen from the file system is never
                            // overridden by either ONLINE or EMBEDDED.
                            if (it.uiConfiguration.userInterface.knownValue == ScoConfiguration.UiConfiguration.UiType.CUSTOM) {
                                it.uiConfiguration.customUiUrl?.let { url ->
                                    scoUI.scoTemplateOnlineProperties.value = OnlineTemplateProperties(
                                        url,
                                        it.uiConfiguration.customUiBasicAuthUser,
                                        it.uiConfiguration.customUiBasicAuthPassword
                                    )
                                    // The choice is written to the UI state and persisted through
                                    // scoStore, so both stay in step.
                                    if (scoUI.scoTemplateUsed.value != UsedTemplate.FILE_SYSTEM) {
                                        scoUI.scoTemplateUsed.value = UsedTemplate.ONLINE
                                        scoStore.updateUsedTemplate(UsedTemplate.ONLINE)
                                    }
                                } ?: run {
                                    // CUSTOM without a URL clears the properties, so the restart
                                    // below runs directly and the used template is left unchanged.
                                    scoUI.scoTemplateOnlineProperties.value = null
                                }
                            } else {
                                // A non-custom UI type clears the online properties and selects
                                // EMBEDDED, unless a file-system template is in use.
                                scoUI.scoTemplateOnlineProperties.value = null
                                if (scoUI.scoTemplateUsed.value != UsedTemplate.FILE_SYSTEM) {
                                    scoUI.scoTemplateUsed.value = UsedTemplate.EMBEDDED
                                    scoStore.updateUsedTemplate(UsedTemplate.EMBEDDED)
                                }
                            }

                            // size is read as a percentage: 25 becomes a size of 0.25. A size of 0
                            // or less leaves the promotions browser configuration null.
                            it.adConfiguration?.let { adConfiguration ->
                                if (adConfiguration.size > 0) {
                                    scoUI.promotionsBrowserConfiguration.value = PromotionsBrowserConfiguration(
                                        url = adConfiguration.url,
                                        size = adConfiguration.size.toFloat() / 100,
                                        position = when (adConfiguration.position.knownValue) {
                                            // Each known ad position maps one to one onto the
                                            // client's Position values.
                                            ScoConfiguration.AdConfiguration.AdPosition.TOP -> Position.TOP
                                            ScoConfiguration.AdConfiguration.AdPosition.BOTTOM -> Position.BOTTOM
                                            ScoConfiguration.AdConfiguration.AdPosition.LEFT -> Position.LEFT
                                            ScoConfiguration.AdConfiguration.AdPosition.RIGHT -> Position.RIGHT
                                            // An ad position the client does not know leaves the ads
                                            // unset for this configuration.
                                            null -> return@let
                                        }
                                    )
                                }
                            }
                        }
                        // An online template must be fetched before restarting; if the fetch
                        // leaves no ONLINE template, the client falls back to EMBEDDED unless a
                        // file-system template is in use. Both paths
                        // end with a template server restart.
                        if (scoUI.scoTemplateOnlineProperties.value != null) {
                            // The availability check runs in the completion of updateTemplate,
                            // after the fetch attempt has finished.
                            TemplateServer.updateTemplate(scoUI, scoStore, storageDir) {
                                if (!TemplateServer.getAvailableTemplates(scoUI, storageDir).contains(UsedTemplate.ONLINE)) {
                                    scoUI.scoTemplateOnlineProperties.value = null
                                    if (scoUI.scoTemplateUsed.value != UsedTemplate.FILE_SYSTEM) {
                                        scoUI.scoTemplateUsed.value = UsedTemplate.EMBEDDED
                                        scoStore.updateUsedTemplate(UsedTemplate.EMBEDDED)
                                    }
                                }
                                // The restart runs whether or not the fetch produced an ONLINE
                                // template.
                                TemplateServer.restart(scoUI, scoStore, storageDir)
                            }
                        } else {
                            // Without online properties no fetch is needed, so the template server
                            // restarts at once.
                            TemplateServer.restart(scoUI, scoStore, storageDir)
                        }
                    }

                    is PrintPreview -> {
                        // The raw image bytes are Base64 encoded once, and the same string is both
                        // stored and pushed to the webview.
                        val imageBase64 = content.image.data.encodeBase64()
                        scoUI.printPreview.value = imageBase64
                        scoUI.onPrintPreviewUpdate(imageBase64)
                    }

                    is PrintRequest -> {
                        // Printing runs in a fresh IO scope that is not tied to this handler, so
                        // the handler returns before printRequest completes.
                        CoroutineScope(Dispatchers.IO).launch {
                            printRequest(content)
                        }
                    }

                    is PluginApi -> {
                        scoUI.pluginApiRequest.value = content.request
                    }

                    is MasterDataUpdate -> {
                        // The exhaustive when maps RUNNING to true and IDLE to false; the flag
                        // mirrors the server's master data update state.
                        scoUI.masterDataUpdating.value = when (content.executionState) {
                            ExecutionState.RUNNING -> true
                            ExecutionState.IDLE -> false
                        }
                    }

                    is CreditAuthorizationTerminalMessage -> {
                        // Unlike a transaction update, this replaces the dialog with one whose
                        // active flag follows the terminal's execution state and which carries the
                        // terminal's message lines.
                        scoUI.creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog(
                            active = when (content.executionState) {
                                ExecutionState.RUNNING -> true
                                ExecutionState.IDLE -> false
                            },
                            messages = content.messageLines
                        )
                    }

                    else -> {}
                }
            }

            is RequestMissingInformationResponse -> {
                // Missing information requests are ignored entirely when processActions is false.
                if (processActions) {
                    when (val action = this.missingInformationAction) {
                        is RequestMissingInformationResponse.AuthorizeCashierAction -> {
                            // The attendant notification runs in the background, while the action
                            // and the view switch are set at once on the calling thread.
                            CoroutineScope(Dispatchers.IO).launch {
                                notifyAttendantLogin(scoUI)
                            }
                            // The server-sent authorize action is kept as it arrives, in contrast
                            // to the locally built one used for other requests.
                            scoUI.currentAuthorizeCashierAction.value = action
                            scoUI.currentView.value = CurrentView.ATTENDANT_LOGIN
                        }

                        else -> {
                            // The response is stored together with its prerequisites in every
                            // view. Only from the SCO view does the client also ask for an
                            // attendant login, using a locally built PIN request.
                            scoUI.currentMissingInformation.value = this to this.prerequisites
                            if (scoUI.currentView.value == CurrentView.SCO) {
                                CoroutineScope(Dispatchers.IO).launch {
                                    showAuthorizeCashier(scoUI)
                                }
                                scoUI.currentAuthorizeCashierAction.value = createAuthorizeCashierAction()
                                scoUI.currentView.value = CurrentView.ATTENDANT_LOGIN
                            }
                        }
                    }
                }
            }

            is FailedActionResponse -> {
                // Any failed action resets the credit authorization dialog, even when
                // processActions is false.
                scoUI.creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()

                if (processActions) {
                    when (this.failureMessageKey) {
                        // The four payment failure keys all report failure to the payment callback
                        // with the key and debug message in the exception text. That also sends
                        // the transaction back to BOOKING when a websocket is open.
                        MessageKey.PAYMENT_FAILED.wrap(),
                        MessageKey.PAYMENT_METHOD_NOT_FOUND.wrap(),
                        MessageKey.PAYMENT_AMOUNT_EXCEEDS_LIMIT.wrap(),
                        MessageKey.PAYMENT_AUTHORIZATION_FAILED.wrap() -> {
                            callbackPaymentFailed(
                                scoUI,
                                IllegalStateException("${this.failureMessageKey}: ${this.debugMessage}")
                            )
                        }

                        // The snackbar appears only when the login view is already showing, for
                        // example after a wrong PIN. In every case a fresh PIN request is set and
                        // the view moves to ATTENDANT_LOGIN.
                        MessageKey.CASHIER_NOT_FOUND.wrap(),
                        MessageKey.AUTH_FAILED.wrap() -> {
                            if (scoUI.currentView.value == CurrentView.ATTENDANT_LOGIN) {
                                scoUI.showSnackbar((scoUI.lyricist.strings as Translations).errorMessages.serverMessageKey(this.failureMessageKey))
                            }
                            CoroutineScope(Dispatchers.IO).launch {
                                reauthorizeCashier(scoUI)
                            }
                            scoUI.currentAuthorizeCashierAction.value = createAuthorizeCashierAction()
                            scoUI.currentView.value = CurrentView.ATTENDANT_LOGIN
                        }

                        // The pending missing information is cleared before the message is shown,
                        // so the request is not kept after a failed verification.
                        MessageKey.VERIFICATION_FAILED.wrap() -> {
                            scoUI.currentMissingInformation.value = null
                            scoUI.onDisplayMessage(
                                this.failureMessageKey.toString(),
                                (scoUI.lyricist.strings as Translations).error,
                                (scoUI.lyricist.strings as Translations).errorMessages.serverMessageKey(this.failureMessageKey)
                            ) {
                                // When the display callback reports true, a native ErrorDialog
                                // with the same translated text is shown as well.
                                if (it) {
                                    scoUI.errorDialog.value = ErrorDialog(
                                        true,
                                        (scoUI.lyricist.strings as Translations).errorMessages.serverMessageKey(
                                            this.failureMessageKey
                                        )
                                    )
                                }
                            }
                        }

                        else -> {
                            // Any other failure key shows the same message without touching the
                            // pending missing information.
                            scoUI.onDisplayMessage(
                                this.failureMessageKey.toString(),
                                (scoUI.lyricist.strings as Translations).error,
                                (scoUI.lyricist.strings as Translations).errorMessages.serverMessageKey(this.failureMessageKey)
                            ) {
                                if (it) {
                                    scoUI.errorDialog.value = ErrorDialog(
                                        true,
                                        (scoUI.lyricist.strings as Translations).errorMessages.serverMessageKey(
                                            this.failureMessageKey
                                        )
                                    )
                                }
                            }
                        }
                    }
                }

                // Every failed action is logged with its key and debug message, whether or not
                // actions were processed.
                Napier.w("Failed action ($failureMessageKey): $debugMessage")
            }

        }

        // The message is recorded together with its processActions flag after its branch has run.
        addToHistory(this, processActions)
    }
}

/**
 * Builds a request whose only prerequisite is a PIN. It wraps an AuthorizeCashierAction carrying
 * the same "internal" tag as the other actions this file sends.
 */
fun createAuthorizeCashierAction(
): RequestMissingInformationResponse.AuthorizeCashierAction {
    return RequestMissingInformationResponse.AuthorizeCashierAction(
        prerequisites = listOf(
            MissingInformation(
                informationName = RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN.wrap(),
            )
        ),
        action = AuthorizeCashierAction("internal", "")
    )
}

/**
 * Reports success at most once per stored callback: the transaction is saved, the callback is
 * invoked, and then the callback and the payment method number are both cleared.
 */
private fun callbackPaymentSuccess(
    scoUI: ScoUI,
    finishedTransaction: PosTransaction
) {
    scoUI.lastFinishedTransaction.value = finishedTransaction
    paymentCallback?.invoke(Result.success(Unit))
    paymentCallback = null
    usedPaymentMethodNumber = null
}

/**
 * Moves the transaction back to BOOKING before reporting failure. The callback and the payment
 * number are cleared inside the send completion, or at once when there is no websocket to send on.
 */
private fun callbackPaymentFailed(
    scoUI: ScoUI,
    throwable: Throwable = IllegalStateException("payment failed")
) {
    // The default throwable is used only when a caller passes none; every call in this file
    // supplies its own.
    Napier.w("Payment failed", throwable)
    // With no websocket there is nothing to switch back, so the failure is reported and the shared
    // payment state is cleared at once.
    if (scoUI.posNextWebsocket.value == null) {
        paymentCallback?.invoke(Result.failure(throwable))
        paymentCallback = null
        usedPaymentMethodNumber = null
        return
    }
    scoUI.posNextWebsocket.value?.send(
        SwitchPosTransactionStateAction("internal", PosTransaction.TransactionState.BOOKING.wrap())
    ) {
        paymentCallback?.invoke(Result.failure(throwable))
        paymentCallback = null
        usedPaymentMethodNumber = null
    }
}
