/*
 * Applies each message from the POS server to the shared PosUI state, and the UI redraws from
 * those state writes. Failures show an error dialog. Transaction updates switch the view and can
 * send a finish action back over the websocket. Subscription updates refresh the configuration,
 * dialogs, print output and plugin requests. Transaction and configuration changes are also pushed
 * to all customer displays. The message is added to history only if its branch finishes without
 * throwing.
 */
package net.selsania.korona.pos.next.posClient.websocket

import androidx.compose.runtime.MutableState
import io.github.aakira.napier.Napier
import io.ktor.util.encodeBase64
import net.selsania.korona.pos.next.model.app.message.CashDrawer
import net.selsania.korona.pos.next.model.app.message.CashDrawerState
import net.selsania.korona.pos.next.model.app.message.CreditAuthorizationTerminalMessage
import net.selsania.korona.pos.next.model.app.message.FailedActionResponse
import net.selsania.korona.pos.next.model.app.message.FinishPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.MasterDataUpdate
import net.selsania.korona.pos.next.model.app.message.PluginApi
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.PrintPreview
import net.selsania.korona.pos.next.model.app.message.PrintRequest
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.model.app.message.SubscriptionUpdate
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.dialog.CashDrawerOpenDialog
import net.selsania.korona.pos.next.posClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.posClient.components.dialog.PaymentDialog
import net.selsania.korona.pos.next.posClient.printer.printOnLocalDevice
import net.selsania.korona.pos.next.posClient.utils.customerDisplayState
import net.selsania.korona.pos.next.posClient.utils.isEmpty
import net.selsania.korona.pos.next.posClient.utils.showSnackbar
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.posClient.views.posView.MainPosView
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.CustomerDisplayTransaction
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.WebsocketCustomerDisplay
import net.selsania.korona.pos.next.posClient.websocket.messages.handleRequestMissingInformationResponse
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.sharedPos.components.dialogs.CreditAuthorizationMessageDialog
import net.selsania.korona.pos.next.sharedPos.utils.addToHistory
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

/**
 * The receiver is the incoming message. appTheme is read only to build customer display payloads.
 */
suspend fun ServerSendable.handlePosServerMessage(
    appTheme: MutableState<AppTheme>,
    posUI: PosUI
) {
    when (this) {
        is FailedActionResponse -> {
            // The debug message goes only to the log. The dialog text is looked up from
            // failureMessageKey.
            Napier.e("$failureMessageKey: $debugMessage")
            // The payment and credit authorization dialogs are reset to default instances before
            // the error dialog is shown.
            posUI.paymentDialog.value = PaymentDialog()
            posUI.creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
            posUI.errorDialog.value = ErrorDialog(
                state = true,
                title = posUI.lyricist.strings.error,
                message = posUI.lyricist.strings.errorMessages.serverMessageKey(failureMessageKey)
            )
        }

        is TransactionUpdate -> {
            posUI.paymentDialog.value = PaymentDialog()
            posUI.creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()

            val newTransaction = transaction
            // The previous transaction is kept before it is overwritten, so the automaticPrinting
            // flag can be compared below.
            val oldTransaction = posUI.transaction.value
            posUI.transaction.value = newTransaction
            // knownValue is null for a state this client does not recognize. That case throws,
            // which skips the snackbar, the customer display update and addToHistory.
            when (newTransaction.state.knownValue) {
                PosTransaction.TransactionState.BOOKING -> {
                    posUI.currentView.value = CurrentView.POS
                    posUI.currentPosView.value = PosView.Main(MainPosView.MAIN)
                }

                PosTransaction.TransactionState.PAYMENT -> {
                    posUI.currentView.value = CurrentView.POS
                    posUI.currentPosView.value = PosView.Main(MainPosView.TOTAL)

                    // Automatic finalization needs a non-empty transaction and the profile flag
                    // set to true. A missing configuration or profile counts as false.
                    val automaticPaymentFinalization = !newTransaction.isEmpty() &&
                            posUI.posConfiguration.value?.posProfile?.automaticPaymentFinalization == true

                    // A finish is considered only when toPay is exactly zero. For example, 10.00
                    // total and 10.00 paid gives signum 0. Any amount still owed, or a negative
                    // amount, never finishes here.
                    if (newTransaction.toPay.signum() == 0) {
                        // A failure on any producer of any sale blocks finishing.
                        val allSalesWithoutFailure =
                            newTransaction.sales.all { it.sale.producers.all { producer -> producer.failure == null } }
                        if (allSalesWithoutFailure) {
                            // Nothing left to pay: finish once paid or when finalization is automatic
                            if (newTransaction.payments.any()
                                || automaticPaymentFinalization
                            ) {
                                // An empty transaction with nothing paid is never finished,
                                // because automatic finalization is false for it. If there is no
                                // websocket, nothing is sent.
                                posUI.posWebsocket.value?.send(FinishPosTransactionAction("internal"))
                            }
                        }
                    }
                }

                null -> throw NotImplementedError()
            }

            // The snackbar appears only when the flag changes between two known transactions. The
            // first transaction received never shows it.
            if (oldTransaction != null && oldTransaction.automaticPrinting != newTransaction.automaticPrinting) {
                posUI.showSnackbar(posUI.lyricist.strings.automaticPrinting(
                        newTransaction.automaticPrinting
                    )
                )
            }

            // The new transaction is mirrored to every connected customer display, along with the
            // current language, theme and display configuration.
            WebsocketCustomerDisplay.sendToAll(
                CustomerDisplayTransaction(
                    transaction,
                    posUI.lyricist.languageTag,
                    appTheme.value,
                    posUI.posConfiguration.value?.posCustomerDisplayConfiguration,
                    transaction.customerDisplayState()
                )
            )
        }

        is RequestMissingInformationResponse -> handleRequestMissingInformationResponse(
            appTheme,
            posUI,
            buildList {
                // The prerequisites come first and this response is appended last, so the handler
                // gets the whole chain ending with the current message.
                addAll(prerequisites)
                add(this@handlePosServerMessage)
            })

        is SubscriptionUpdate -> {
            when (val content = content) {
                is PosConfiguration -> {
                    content.posProfile?.let {
                        // The snackbar shows only when a previous profile existed and its id
                        // differs. A first profile, or a configuration without a profile, shows
                        // nothing.
                        val oldPosProfile = posUI.posConfiguration.value?.posProfile
                        if (oldPosProfile != null
                            && oldPosProfile.id != it.id
                        ) {
                            posUI.showSnackbar(posUI.lyricist.strings.posProfileChangedTo(it.name)
                            )
                        }
                    }
                    // The configuration is stored even when it has no profile.
                    posUI.posConfiguration.value = content

                    // The display is sent again with the stored configuration, because the
                    // customer display configuration may have changed even though the transaction
                    // did not.
                    WebsocketCustomerDisplay.sendToAll(
                        CustomerDisplayTransaction(
                            posUI.transaction.value,
                            posUI.lyricist.languageTag,
                            appTheme.value,
                            posUI.posConfiguration.value?.posCustomerDisplayConfiguration,
                            posUI.transaction.value.customerDisplayState()
                        )
                    )
                }

                is CashDrawer -> {
                    // The dialog flag is true only for OPEN. An unknown drawer state counts as not
                    // open.
                    posUI.cashDrawerOpenDialog.value =
                        CashDrawerOpenDialog(content.state.knownValue == CashDrawerState.OPEN)
                }

                is PrintPreview -> {
                    // The preview is stored as a Base64 string of the raw image bytes.
                    posUI.printPreview.value = content.image.data.encodeBase64()
                }

                is PrintRequest -> {
                    // The image is printed locally as Base64 and is not kept in PosUI.
                    val base64Image = content.image.data.encodeBase64()
                    printOnLocalDevice(base64Image)
                }

                is PluginApi -> {
                    posUI.pluginApiRequest.value = content.request
                }

                is CreditAuthorizationTerminalMessage -> {
                    // If a terminal message is already showing, the dialog is reset first, so the
                    // state passes through its default before the new lines are shown.
                    if (posUI.creditAuthorizationMessageDialog.value.state) {
                        posUI.creditAuthorizationMessageDialog.value = CreditAuthorizationMessageDialog()
                    }

                    posUI.creditAuthorizationMessageDialog.value =
                        CreditAuthorizationMessageDialog(true, content.messageLines)
                }

                is MasterDataUpdate -> {
                    // This mirrors the server's updating flag directly.
                    posUI.masterDataUpdating.value = content.updating
                }

                else -> Napier.i("$eventType not implemented")
            }

        }
    }

    // Any handled message ends up here, including content types that only get logged as not
    // implemented.
    addToHistory()
}
