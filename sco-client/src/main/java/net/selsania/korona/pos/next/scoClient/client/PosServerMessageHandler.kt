/*
 * Routes each message the POS server sends over the websocket into the self-checkout UI state held
 * in ScoUI, and drives the payment, cashier-login and template flows from it.
 * handlePosServerMessage hands the message to onWsMessage, which passes a processMessage flag to
 * the lambda. Mirrored state such as the transaction, the configuration and print previews is
 * written whether or not the flag is set. View switches and follow-up actions run only when it is
 * true. Payments share the top-level paymentCallback and usedPaymentMethodNumber with the webview
 * API: a PAYMENT transaction sends a finish or an add-payment action, and callbackPaymentSuccess
 * or callbackPaymentFailed later completes and clears that callback.
 */
package net.selsania.korona.pos.next.scoClient.client

import io.github.aakira.napier.Napier
import io.ktor.util.encodeBase64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.api.client.app.model.SignalLightStateSchema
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
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.scoClient.components.updateUsedTemplate
import net.selsania.korona.pos.next.scoClient.components.webview.api.paymentCallback
import net.selsania.korona.pos.next.scoClient.components.webview.api.usedPaymentMethodNumber
import net.selsania.korona.pos.next.scoClient.components.webview.onDisplayMessage
import net.selsania.korona.pos.next.scoClient.components.webview.onPrintPreviewUpdate
import net.selsania.korona.pos.next.scoClient.components.webview.onTransactionUpdate
import net.selsania.korona.pos.next.scoClient.components.webview.onWsMessage
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.store.UsedTemplate
import net.selsania.korona.pos.next.scoClient.utils.OnlineTemplateProperties
import net.selsania.korona.pos.next.scoClient.utils.Position
import net.selsania.korona.pos.next.scoClient.utils.PromotionsBrowserConfiguration
import net.selsania.korona.pos.next.scoClient.utils.TemplateServer
import net.selsania.korona.pos.next.scoClient.utils.showSnackbar
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.utils.addToHistory

/**
 * Entry point for one server message; every branch below runs inside the onWsMessage lambda, so
 * the processMessage flag it supplies decides whether view changes and outgoing actions happen.
 */
fun ServerSendable.handlePosServerMessage(scoUI: ScoUI, scoStore: ScoStore, storageDir: String) {
    onWsMessage(scoUI, this) { processMessage ->
        when (this) {
            is TransactionUpdate -> {
                // The transaction is stored before the processMessage check, so the UI copy stays
                // current even for messages that are not processed.
                scoUI.transaction.value = transaction
                // Any transaction update closes a credit authorization dialog that may still be
                // open.
                scoUI.creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog() // Reset
                // The login and logout checks below exclude each other because one needs a cashier
                // and the other needs none, so at most one view switch happens per update.
                if (processMessage) {
                    // Cashier has been logged in
                    if (transaction.cashier != null && (scoUI.currentView.value in arrayOf(
                            CurrentView.SCO, CurrentView.ATTENDANT_LOGIN
                        ))
                    ) {
                        // A pending cashier authorization request is dropped once the transaction
                        // carries a cashier, so the login screen does not reopen with a stale
                        // request.
                        scoUI.currentAuthorizeCashierAction.value = null
                        scoUI.currentView.value = CurrentView.ATTENDANT
                    }

                    // Cashier has been logged out
                    if (transaction.cashier == null && (scoUI.currentView.value in arrayOf(
                            CurrentView.ATTENDANT, CurrentView.SETTINGS
                        ))
                    ) scoUI.currentView.value = CurrentView.SCO

                    // Payment method processing
                    // Either finish the transaction (no payment needed) or send the payment to the server
                    if (transaction.state == PosTransaction.TransactionState.PAYMENT.wrap()) {
                        // A signum of 0 means nothing is left to pay, so the transaction is
                        // finished directly; any positive or negative amount takes the add-payment
                        // path.
                        if (transaction.toPay.signum() == 0) {
                            // The trailing lambda is send's completion callback, so payment
                            // success is reported only after the finish action has gone out.
                            scoUI.posNextWebsocket.value?.send(
                                FinishPosTransactionAction(
                                    contextId = "internal"
                                )
                            ) {
                                // The transaction from this update is the one recorded as the last
                                // finished transaction.
                                callbackPaymentSuccess(scoUI, transaction)
                            }
                        } else {
                            // The elvis branch runs when no payment method number has been chosen,
                            // and also when the let block yields null, for instance when there is
                            // no websocket and the safe call returns null.
                            usedPaymentMethodNumber?.let { number ->
                                scoUI.posNextWebsocket.value?.send(
                                    AddPaymentAction(
                                        contextId = "internal",
                                        paymentMethodReference = Reference.Number(number)
                                    )
                                )
                            } ?: run {
                                // Failing here switches the transaction back to BOOKING and fails
                                // the waiting payment callback.
                                callbackPaymentFailed(scoUI, IllegalStateException("No payment number specified"))
                            }
                        }
                    }
                }

                // Runs for every transaction update, processed or not, after any view switch above
                // has been applied.
                onTransactionUpdate(scoUI, transaction)
            }

            is SubscriptionUpdate -> when (val subscriptionUpdate = content) {
                is PosConfiguration -> {
                    // Remove old configurations
                    scoUI.posConfiguration.value = subscriptionUpdate
                    // Both derived settings are cleared first, so values from an earlier
                    // configuration do not survive when the new one leaves them out.
                    scoUI.promotionsBrowserConfiguration.value = null
                    scoUI.scoTemplateOnlineProperties.value = null

                    // Read configuration values
                    subscriptionUpdate.scoConfiguration?.let { configuration ->
                        if (configuration.uiConfiguration.userInterface.knownValue == ScoConfiguration.UiConfiguration.UiType.CUSTOM) {
                            // With no custom URL, the online properties stay null, as cleared
                            // above.
                            configuration.uiConfiguration.customUiUrl?.let { url ->
                                scoUI.scoTemplateOnlineProperties.value = OnlineTemplateProperties(
                                    url = url,
                                    basicAuthUser = configuration.uiConfiguration.customUiBasicAuthUser,
                                    basicAuthPassword = configuration.uiConfiguration.customUiBasicAuthPassword
                                )

                                // A FILE_SYSTEM template takes precedence over the server
                                // configuration; otherwise ONLINE is set in memory and persisted
                                // through scoStore.
                                if (scoUI.scoTemplateUsed.value != UsedTemplate.FILE_SYSTEM) {
                                    scoUI.scoTemplateUsed.value = UsedTemplate.ONLINE
                                    scoStore.updateUsedTemplate(UsedTemplate.ONLINE)
                                }
                            } ?: {
                                scoUI.scoTemplateOnlineProperties.value = null
                            }
                        } else {
                            // A non-custom UI type always drops the online properties, so the
                            // check further down restarts the template server without downloading
                            // anything.
                            scoUI.scoTemplateOnlineProperties.value = null

                            // Same precedence rule as for ONLINE: only a non-FILE_SYSTEM selection
                            // is switched to EMBEDDED and persisted.
                            if (scoUI.scoTemplateUsed.value != UsedTemplate.FILE_SYSTEM) {
                                scoUI.scoTemplateUsed.value = UsedTemplate.EMBEDDED
                                scoStore.updateUsedTemplate(UsedTemplate.EMBEDDED)
                            }
                        }

                        // Read ads configuration
                        configuration.adConfiguration?.let { promotions ->
                            if (promotions.size > 0) {
                                // size is a percentage that becomes a fraction, e.g. 25 gives
                                // 0.25. A size of 0 or less leaves ads off. An ad position this
                                // client does not know leaves the ads unset.
                                scoUI.promotionsBrowserConfiguration.value =
                                    PromotionsBrowserConfiguration(
                                        url = promotions.url,
                                        percentage = promotions.size.toFloat().div(100),
                                        position = when (promotions.position.knownValue
                                            ?: return@let
                                        ) {
                                            // Each known server ad position maps to the UI
                                            // Position of the same name.
                                            ScoConfiguration.AdConfiguration.AdPosition.TOP -> Position.TOP
                                            ScoConfiguration.AdConfiguration.AdPosition.BOTTOM -> Position.BOTTOM
                                            ScoConfiguration.AdConfiguration.AdPosition.LEFT -> Position.LEFT
                                            ScoConfiguration.AdConfiguration.AdPosition.RIGHT -> Position.RIGHT
                                        }
                                    )
                            }
                        }
                    }

                    // Online properties are non-null only when a custom UI with a URL was
                    // configured above; when the configuration has no SCO part, they stay null and
                    // the template choice is left unchanged.
                    if (scoUI.scoTemplateOnlineProperties.value != null) {
                        // Download the online template again
                        TemplateServer.updateTemplate(scoUI, scoStore, storageDir) {
                            // Availability is read only after updateTemplate calls back, so it
                            // reflects the result of this download.
                            val availableTemplates = TemplateServer.getAvailableTemplates(scoUI, storageDir)

                            // If the ONLINE template is still unavailable after the download, fall
                            // back to EMBEDDED unless a FILE_SYSTEM template is in use. This keeps
                            // the restart from pointing at a missing template.
                            if (!availableTemplates.contains(UsedTemplate.ONLINE)) {
                                // Could not download online template, set to embedded template
                                scoUI.scoTemplateOnlineProperties.value = null
                                if (scoUI.scoTemplateUsed.value != UsedTemplate.FILE_SYSTEM) {
                                    scoUI.scoTemplateUsed.value = UsedTemplate.EMBEDDED
                                    scoStore.updateUsedTemplate(UsedTemplate.EMBEDDED)
                                }
                            }

                            // The restart sits inside the download callback, so it waits for the
                            // download and runs whether or not the fallback above applied.
                            TemplateServer.restart(scoUI, scoStore, storageDir)
                        }
                    } else {
                        // No online template to fetch, so the template server restarts immediately
                        // with the current choice.
                        TemplateServer.restart(scoUI, scoStore, storageDir)
                    }
                }

                is PrintPreview -> {
                    // The raw image bytes are Base64-encoded into a string that is both stored in
                    // ScoUI and passed to the webview.
                    val imageString = subscriptionUpdate.image.data.encodeBase64()
                    scoUI.printPreview.value = imageString

                    onPrintPreviewUpdate(scoUI, imageString)
                }

                is PrintRequest -> {
                    // Encoding and printing run on the IO dispatcher in a fresh CoroutineScope
                    // that no lifecycle owns, so this handler returns without waiting for the
                    // print.
                    CoroutineScope(Dispatchers.IO).launch {
                        val imageString = subscriptionUpdate.image.data.encodeBase64()
                        printOnLocalDevice(imageString)
                    }
                }

                is PluginApi -> scoUI.pluginApiRequest.value = subscriptionUpdate.request
                is MasterDataUpdate -> scoUI.masterDataUpdating.value = subscriptionUpdate.updating

                is CreditAuthorizationTerminalMessage -> {
                    // Reset dialog if we already have a message - but not if we already received a dismiss/finished
                    if (scoUI.creditAuthorizationMessageDialog.value.state) {
                        // An open dialog is first replaced with a default one, so the state passes
                        // through that default before the new message lines are set.
                        scoUI.creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
                    }

                    // The new dialog always opens with the lines from this message, replacing any
                    // earlier lines.
                    scoUI.creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog(
                        state = true,
                        messageLines = subscriptionUpdate.messageLines
                    )
                }

                else -> {}
            }

            is FailedActionResponse -> {
                // Every failed action closes the credit authorization dialog, whether or not the
                // message is processed.
                scoUI.creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog() // Reset

                // Only the key-specific reactions depend on processMessage; the warning log at the
                // end is always written.
                if (processMessage)
                    // Keys are matched by equality against wrapped MessageKey values, and the
                    // first matching branch wins.
                    when (failureMessageKey) {
                        // If the local payment failed, we can go straight back to booking
                        in listOf(
                            MessageKey.PAYMENT_FAILED.wrap(),
                            MessageKey.PAYMENT_METHOD_NOT_FOUND.wrap(),
                            MessageKey.PAYMENT_AMOUNT_EXCEEDS_LIMIT.wrap(),
                            MessageKey.PAYMENT_AUTHORIZATION_FAILED.wrap()
                        ) -> {
                            // The failure carries both the message key and the server's debug
                            // message, which callbackPaymentFailed logs.
                            callbackPaymentFailed(scoUI, IllegalStateException("$failureMessageKey: $debugMessage"))
                        }
                        // Cashier authorization failed for some reason, so prompt cashier to log in again
                        in listOf(
                            MessageKey.CASHIER_NOT_FOUND.wrap(),
                            MessageKey.AUTH_FAILED.wrap()
                        ) -> {
                            // The snackbar appears only when the attendant login screen is already
                            // showing, which is the case when a login attempt there failed; from
                            // other views the switch below opens the login screen.
                            if (scoUI.currentView.value == CurrentView.ATTENDANT_LOGIN) {
                                scoUI.showSnackbar(
                                    scoUI.lyricist.strings.errorMessages.serverMessageKey(this.failureMessageKey)
                                )
                            }

                            // The signal light request is fire-and-forget on IO; it is skipped
                            // when there is no API client or service.
                            CoroutineScope(Dispatchers.IO).launch {
                                scoUI.posNextAppApiClient.value?.service?.postUtilSignalLightState(
                                    SignalLightStateSchema(
                                        SignalLightStateSchema.SignalLightStateEnum.ERROR
                                    )
                                )
                            }
                            // A fresh locally built PIN request replaces whatever authorization
                            // request was pending before the view changes to the login screen.
                            scoUI.currentAuthorizeCashierAction.value =
                                createAuthorizeCashierAction()
                            scoUI.currentView.value = CurrentView.ATTENDANT_LOGIN
                        }

                        MessageKey.VERIFICATION_FAILED.wrap() -> {
                            // Pending missing information is cleared on a verification failure, so
                            // it is not offered again.
                            scoUI.currentMissingInformation.value = null

                            // Default error handling
                            onDisplayMessage(
                                scoUI,
                                scoUI.lyricist.strings.error,
                                scoUI.lyricist.strings.errorMessages.serverMessageKey(this.failureMessageKey)
                            ) {
                                // The error dialog is shown only when onDisplayMessage reports
                                // true to its callback.
                                if (it) scoUI.errorDialog.value =
                                    ErrorDialog(
                                        state = true,
                                        message = scoUI.lyricist.strings.errorMessages.serverMessageKey(
                                            this.failureMessageKey
                                        )
                                    )
                            }
                        }

                        else -> {
                            // All other keys get the same message and dialog handling, without
                            // touching pending missing information.
                            onDisplayMessage(
                                scoUI,
                                scoUI.lyricist.strings.error,
                                scoUI.lyricist.strings.errorMessages.serverMessageKey(this.failureMessageKey)
                            ) {
                                if (it) scoUI.errorDialog.value =
                                    ErrorDialog(
                                        state = true,
                                        message = scoUI.lyricist.strings.errorMessages.serverMessageKey(
                                            this.failureMessageKey
                                        )
                                    )
                            }
                        }
                    }

                // The failure is logged with its key and debug message for every failed action.
                Napier.w("Failed action (${this.failureMessageKey}): ${this.debugMessage}")
            }

            is RequestMissingInformationResponse -> {
                // Nothing in this branch runs for unprocessed messages.
                if (processMessage) {
                    when (val action = missingInformationAction) {
                        is RequestMissingInformationResponse.AuthorizeCashierAction -> {
                            CoroutineScope(Dispatchers.IO).launch {
                                scoUI.posNextAppApiClient.value?.service?.postUtilSignalLightState(
                                    SignalLightStateSchema(
                                        SignalLightStateSchema.SignalLightStateEnum.ERROR
                                    )
                                )
                            }
                            // The server's own authorization action is kept here, unlike the
                            // locally built one used for failures.
                            scoUI.currentAuthorizeCashierAction.value = action
                            scoUI.currentView.value = CurrentView.ATTENDANT_LOGIN
                        }

                        else -> {
                            // The response is stored together with its prerequisites as a pair, so
                            // both stay available for whatever later reads the pending missing
                            // information.
                            scoUI.currentMissingInformation.value = this to prerequisites

                            // Only on the main SCO view does the request escalate to the attendant
                            // login; on other views the missing information is stored without
                            // changing the view.
                            if (scoUI.currentView.value == CurrentView.SCO) {
                                CoroutineScope(Dispatchers.IO).launch {
                                    scoUI.posNextAppApiClient.value?.service?.postUtilSignalLightState(
                                        SignalLightStateSchema(
                                            SignalLightStateSchema.SignalLightStateEnum.ERROR
                                        )
                                    )
                                }
                                scoUI.currentAuthorizeCashierAction.value =
                                    createAuthorizeCashierAction()
                                scoUI.currentView.value = CurrentView.ATTENDANT_LOGIN
                            }
                        }
                    }
                }
            }
        }

        // Every message, whatever its type, is added to the history with the same processMessage
        // flag.
        addToHistory(processMessage)
    }
}

/**
 * Builds a local cashier authorization request that lists PIN as the missing information; like all
 * actions sent here, it uses the context id "internal".
 */
fun createAuthorizeCashierAction() =
    RequestMissingInformationResponse.AuthorizeCashierAction(
        missingInformation = listOf(
            MissingInformation(
                information = RequestMissingInformationResponse.AuthorizeCashierAction.Information.PIN.wrap()
            )
        ),
        action = AuthorizeCashierAction(
            contextId = "internal",
            pin = ""
        )
    )

/**
 * Reports success to the waiting payment callback, then clears the callback and the chosen method
 * number, so the next payment needs both set again.
 */
private fun callbackPaymentSuccess(scoUI: ScoUI, finishedTransaction: PosTransaction) {
    scoUI.lastFinishedTransaction.value = finishedTransaction
    paymentCallback?.invoke(Result.success(Unit))
    paymentCallback = null
    usedPaymentMethodNumber = null
}

/**
 * Switches the transaction back to BOOKING first. The waiting payment callback is failed and
 * cleared inside send's callback, or at once when there is no websocket to send on.
 */
private fun callbackPaymentFailed(
    scoUI: ScoUI,
    throwable: Throwable = IllegalStateException("payment failed")
) {
    // The throwable is logged on both paths below before the callback sees it.
    Napier.w("Payment failed", throwable)
    // Without a websocket, the BOOKING switch cannot be sent, so the callback is failed and the
    // payment state is cleared at once.
    if (scoUI.posNextWebsocket.value == null) {
        paymentCallback?.invoke(Result.failure(throwable))
        paymentCallback = null
        usedPaymentMethodNumber = null
        return
    }
    // The switch back to BOOKING is sent first; the payment callback is failed only from send's
    // completion callback.
    scoUI.posNextWebsocket.value?.send(
        SwitchPosTransactionStateAction(
            contextId = "internal",
            transactionState = PosTransaction.TransactionState.BOOKING.wrap()
        )
    ) {
        // Clearing the callback and the method number after invoking it prevents a later update
        // from reporting the same payment again.
        paymentCallback?.invoke(Result.failure(throwable))
        paymentCallback = null
        usedPaymentMethodNumber = null
    }
}
