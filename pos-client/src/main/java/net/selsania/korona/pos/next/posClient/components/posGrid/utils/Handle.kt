/*
 * Turns POS grid button presses into effects. Each configured button function is matched on its
 * type, and macros are also matched on their macro. A match becomes one of three things: an action
 * sent over posUI.posWebsocket, a change to a state held in PosUI (typed input, current view, open
 * dialog, on-screen keyboard flag), or a background call on the app API client. The shared state
 * is posUI.posInput, the text typed on the keypad; several branches read it as a quantity, amount
 * or parameter and some clear it. Dialog branches only build a template action with an empty
 * number or zero amount and open a dialog with it. Unknown types or macros log a warning and show
 * a "not implemented" error dialog.
 */
package net.selsania.korona.pos.next.posClient.components.posGrid.utils

import androidx.compose.runtime.MutableState
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.api.client.app.model.CashCountingSchema
import net.selsania.korona.pos.next.api.client.app.model.PaymentTerminalActionSchema
import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.AddPaymentAction
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.BindSaleBundlesAction
import net.selsania.korona.pos.next.model.app.message.CancelPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.CreateVoucherAction
import net.selsania.korona.pos.next.model.app.message.ExternalSystemCall
import net.selsania.korona.pos.next.model.app.message.FinishPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.InputAction
import net.selsania.korona.pos.next.model.app.message.ManualDiscount
import net.selsania.korona.pos.next.model.app.message.ModifyPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.ParkPosTransactionAction
import net.selsania.korona.pos.next.model.app.message.PosLayout
import net.selsania.korona.pos.next.model.app.message.PrintGiftReceiptAction
import net.selsania.korona.pos.next.model.app.message.ProduceAction
import net.selsania.korona.pos.next.model.app.message.RedeemVoucherAction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.SetCustomerAction
import net.selsania.korona.pos.next.model.app.message.SetCustomerGroupAction
import net.selsania.korona.pos.next.model.app.message.SplitSaleBundlesAction
import net.selsania.korona.pos.next.model.app.message.SwitchAutomaticPrintingAction
import net.selsania.korona.pos.next.model.app.message.UnauthorizeCashierAction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.dialog.AmountDialog
import net.selsania.korona.pos.next.posClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.posClient.components.dialog.SerialNumbersDialog
import net.selsania.korona.pos.next.posClient.components.posGrid.SubGridType
import net.selsania.korona.pos.next.posClient.utils.syncMasterData
import net.selsania.korona.pos.next.posClient.views.posView.PosView
import net.selsania.korona.pos.next.shared.utils.exitApplication
import net.selsania.korona.pos.next.sharedPos.views.posTransaction.PosTransactionsStatusEnum
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket

/**
 * Runs every function of the list in order, so a later function sees state changes made by an
 * earlier one, for example posInput already cleared by a PRODUCT or ENTER function. A
 * NullPointerException from a forced unwrap ends the loop and skips the remaining functions.
 * subGridCallback is only called for BUTTON_LAYOUT and receives the sub-grid type and the
 * referenced page id.
 */
fun List<PosLayout.PosPageButtonFunction>.handle(
    posUI: PosUI,
    subGridCallback: (SubGridType?, UUID?) -> Unit
) {
    // The explicit label makes this refer to the receiver list, not to anything in an enclosing
    // scope.
    this@handle.forEach { function ->
        when (function.type?.knownValue) {
            // The arguments are only evaluated when a websocket is present. With no websocket, the
            // forced unwrap of the product id and handleQuantity do not run, so posInput keeps its
            // text. A null quantity, from empty or unparseable input, is passed through unchanged.
            PosLayout.PosPageButtonFunction.TypeEnum.PRODUCT -> posUI.posWebsocket.value?.send(
                AddSaleBundleAction(
                    "internal",
                    Reference.Id(function.product?.id!!),
                    quantity = handleQuantity(posUI.posInput)
                )
            )

            // As with PRODUCT, a function without a customer group throws only when a websocket is
            // present.
            PosLayout.PosPageButtonFunction.TypeEnum.CUSTOMER_GROUP -> posUI.posWebsocket.value?.send(
                SetCustomerGroupAction("internal", Reference.Id(function.customerGroup?.id!!))
            )

            // Opens the amount dialog with a template account transaction carrying amount zero.
            // This does not need a websocket. The fully qualified name refers to the same
            // AmountDialog class that is imported.
            PosLayout.PosPageButtonFunction.TypeEnum.ACCOUNT -> posUI.amountDialog.value =
                net.selsania.korona.pos.next.posClient.components.dialog.AmountDialog(
                    state = true,
                    action = AddAccountTransactionAction(
                        "internal",
                        Reference.Id(function.account?.id!!),
                        BigDecimal.ZERO
                    )
                )

            // Finishes the transaction when nothing is left to pay and payments exist, otherwise adds a payment
            PosLayout.PosPageButtonFunction.TypeEnum.PAYMENT_METHOD -> posUI.posWebsocket.value?.send(
                when (posUI.transaction.value?.toPay?.let { toPay -> toPay.signum() == 0 == true } == true && posUI.transaction.value?.payments?.isNotEmpty() == true) {
                    // Finish is chosen only when toPay is exactly zero and at least one payment
                    // exists. With toPay 0 and no payments, or toPay null or nonzero, a payment is
                    // added instead.
                    true -> FinishPosTransactionAction("internal")
                    else -> AddPaymentAction(
                        "internal",
                        Reference.Id(function.paymentMethod?.id!!),
                        try {
                            // The typed input becomes the payment amount: "12.50" gives 12.50,
                            // while "0" gives null through takeIf. Any parse failure is caught and
                            // also gives null, so the payment is sent without an amount.
                            BigDecimal.parseString(posUI.posInput.value).takeIf { it.isZero() != true }
                        } catch (e: Throwable) {
                            // Catches Throwable rather than Exception, unlike handleQuantity.
                            null
                        }
                    )
                }
            ) {
                // Clears the typed amount in the block given to send, for both the finish and the
                // payment action.
                posUI.posInput.value = ""
            }

            // The referenced page is looked up twice by the same id, once for the size and once
            // for the id, so both arguments are null when no page matches. function.page is
            // unwrapped inside the predicate, so it throws only if at least one referenced page
            // exists.
            PosLayout.PosPageButtonFunction.TypeEnum.BUTTON_LAYOUT -> subGridCallback(
                posUI.posConfiguration.value?.posLayout?.referencedPages?.firstOrNull { page ->
                    page.id == function.page?.id!!
                }?.size?.let { size ->
                    when (size.knownValue) {
                        // Size mapping: SMALL gives TAB, BIG and WIDE both give QUICK_BUTTON, and
                        // any other size gives a null type while the page id is still passed.
                        PosLayout.PosPage.SizeEnum.SMALL -> SubGridType.TAB
                        PosLayout.PosPage.SizeEnum.BIG -> SubGridType.QUICK_BUTTON
                        PosLayout.PosPage.SizeEnum.WIDE -> SubGridType.QUICK_BUTTON
                        else -> null
                    }
                },
                posUI.posConfiguration.value?.posLayout?.referencedPages?.firstOrNull { page ->
                    page.id == function.page?.id!!
                }?.id
            )

            // An unknown or missing macro falls into the else branch below, which shows the
            // not-implemented dialog.
            PosLayout.PosPageButtonFunction.TypeEnum.MACRO -> when (function.macro?.knownValue) {
                PosLayout.PosPageButtonFunction.MacroEnum.CLEAR_INPUT -> posUI.posInput.value = ""

                // Empty input does nothing and sends no InputAction.
                PosLayout.PosPageButtonFunction.MacroEnum.ENTER -> if (posUI.posInput.value.length > 0) {
                    // The input is captured in `input` before being cleared, so the sent action
                    // carries the typed text. The input is cleared even when no websocket is
                    // present.
                    posUI.posInput.value.let { input ->
                        posUI.posInput.value = ""
                        posUI.posWebsocket.value?.send(
                            InputAction("internal", input)
                        )
                    }
                }

                // Removes the last character; empty input is left as is.
                PosLayout.PosPageButtonFunction.MacroEnum.BACKSPACE -> posUI.posInput.value.let { input ->
                    if (input.length > 0) {
                        posUI.posInput.value = input.dropLast(1)
                    }
                }

                // Master data sync is started through the PosUI extension and does not touch
                // posInput.
                PosLayout.PosPageButtonFunction.MacroEnum.RETRIEVE_MASTER_DATA -> posUI.syncMasterData()

                // The three serial-number dialogs share one pattern: a template action with an
                // empty Reference.Number, plus a zero amount where the action takes one, and
                // titles taken from the localized strings.
                PosLayout.PosPageButtonFunction.MacroEnum.REDEEM_VOUCHER -> posUI.serialNumbersDialog.value =
                    SerialNumbersDialog(
                        state = true,
                        action = RedeemVoucherAction(
                            "internal",
                            Reference.Number(number = ""),
                            BigDecimal.ZERO
                        ),
                        title = posUI.lyricist.strings.voucherNumber,
                        inputTitle = posUI.lyricist.strings.number
                    )

                PosLayout.PosPageButtonFunction.MacroEnum.CREATE_VOUCHER -> posUI.serialNumbersDialog.value =
                    SerialNumbersDialog(
                        state = true,
                        action = CreateVoucherAction(
                            "internal",
                            Reference.Number(number = ""),
                            BigDecimal.ZERO
                        ),
                        title = posUI.lyricist.strings.voucherDefinitionNumber,
                        inputTitle = posUI.lyricist.strings.number
                    )

                PosLayout.PosPageButtonFunction.MacroEnum.SET_CUSTOMER_NUMBER -> posUI.serialNumbersDialog.value =
                    SerialNumbersDialog(
                        state = true,
                        action = SetCustomerAction(
                            "internal",
                            Reference.Number(number = "")
                        ),
                        title = posUI.lyricist.strings.customer,
                        inputTitle = posUI.lyricist.strings.number
                    )

                // Navigation only; no action is sent.
                PosLayout.PosPageButtonFunction.MacroEnum.CUSTOMER_LOOKUP -> posUI.currentPosView.value =
                    PosView.Customers

                // Flips the on-screen keyboard flag on each press.
                PosLayout.PosPageButtonFunction.MacroEnum.TOGGLE_OSK -> posUI.showOsk.value =
                    !posUI.showOsk.value

                PosLayout.PosPageButtonFunction.MacroEnum.CANCEL_RECEIPT ->
                    posUI.posWebsocket.value?.send(
                        CancelPosTransactionAction("internal")
                    )

                PosLayout.PosPageButtonFunction.MacroEnum.PARK_RECEIPT ->
                    posUI.posWebsocket.value?.send(
                        ParkPosTransactionAction("internal")
                    )

                // The receipt archive lists BOOKED transactions.
                PosLayout.PosPageButtonFunction.MacroEnum.SHOW_RECEIPT_ARCHIVE ->
                    posUI.currentPosView.value = PosView.PosTransactions(
                        status = PosTransactionsStatusEnum.BOOKED
                    )

                // Opening by order number shows the PARKED transaction list.
                PosLayout.PosPageButtonFunction.MacroEnum.OPEN_RECEIPT_VIA_ORDER_NUMBER ->
                    posUI.currentPosView.value = PosView.PosTransactions(
                        status = PosTransactionsStatusEnum.PARKED
                    )

                PosLayout.PosPageButtonFunction.MacroEnum.CHANGE_CASHIER ->
                    posUI.posWebsocket.value?.send(
                        UnauthorizeCashierAction("internal")
                    ) {
                        // The block given to send drops the local transaction and print preview
                        // together with the cashier.
                        posUI.transaction.value = null
                        posUI.printPreview.value = null
                    }

                PosLayout.PosPageButtonFunction.MacroEnum.CUSTOMER_ORDER_SEARCH ->
                    posUI.currentPosView.value = PosView.CustomerOrders

                PosLayout.PosPageButtonFunction.MacroEnum.OPEN_CASHDRAWER ->
                    MainScope().launch {
                        posUI.posNextAppApiClient.value?.service?.postUtilCashDrawerOpen()
                    }

                PosLayout.PosPageButtonFunction.MacroEnum.FINISH_DAY ->
                    MainScope().launch {
                        // Posts end-of-day statements with an empty counts list, so no cash
                        // counting is included from this button.
                        posUI.posNextAppApiClient.value?.service?.postEndOfDayStatements(
                            cashCountingSchema = CashCountingSchema(
                                counts = emptyList()
                            )
                        )
                    }

                PosLayout.PosPageButtonFunction.MacroEnum.PRINT_POS_REPORT ->
                    MainScope().launch {
                        // Intra-day statements are requested with a null argument.
                        posUI.posNextAppApiClient.value?.service?.postIntraDayStatements(null)
                    }

                PosLayout.PosPageButtonFunction.MacroEnum.SHOW_PRODUCT_SEARCH ->
                    posUI.currentPosView.value = PosView.Products

                PosLayout.PosPageButtonFunction.MacroEnum.SPLIT_ITEMS ->
                    posUI.posWebsocket.value?.send(
                        SplitSaleBundlesAction("internal")
                    )

                PosLayout.PosPageButtonFunction.MacroEnum.BIND_ITEMS ->
                    posUI.posWebsocket.value?.send(
                        BindSaleBundlesAction("internal")
                    )

                PosLayout.PosPageButtonFunction.MacroEnum.MANUFACTURE ->
                    posUI.posWebsocket.value?.send(
                        ProduceAction("internal")
                    )

                // Template receipt discount: RELATIVE type with operand zero, empty label and
                // level 20. The amount dialog supplies the actual operand.
                PosLayout.PosPageButtonFunction.MacroEnum.SET_RECEIPT_DISCOUNT_PERCENT ->
                    posUI.amountDialog.value = AmountDialog(
                        state = true,
                        action = ModifyPosTransactionAction(
                            "internal",
                            manualDiscounts = listOf(
                                ManualDiscount(
                                    label = "",
                                    operand = BigDecimal.ZERO,
                                    discountType = ManualDiscount.DiscountType.RELATIVE.wrap(),
                                    level = 20
                                )
                            )
                        )
                    )

                // Same template as the percent discount, but with ABSOLUTE type, so the operand is
                // a fixed amount.
                PosLayout.PosPageButtonFunction.MacroEnum.SET_RECEIPT_DISCOUNT_SUBTRACTION ->
                    posUI.amountDialog.value = AmountDialog(
                        state = true,
                        action = ModifyPosTransactionAction(
                            "internal",
                            manualDiscounts = listOf(
                                ManualDiscount(
                                    label = "",
                                    operand = BigDecimal.ZERO,
                                    discountType = ManualDiscount.DiscountType.ABSOLUTE.wrap(),
                                    level = 20
                                )
                            )
                        )
                    )

                PosLayout.PosPageButtonFunction.MacroEnum.TOGGLE_AUTO_RECEIPT_PRINT ->
                    posUI.posWebsocket.value?.send(
                        SwitchAutomaticPrintingAction(
                            "internal",
                            !(posUI.transaction.value?.automaticPrinting == true)
                        )
                    )

                // Exits at once; functions listed after this one in the same button may not run.
                PosLayout.PosPageButtonFunction.MacroEnum.EXIT_APPLICATION -> exitApplication()

                PosLayout.PosPageButtonFunction.MacroEnum.PRINT_GIFT_RECEIPT -> posUI.posWebsocket.value?.send(
                    PrintGiftReceiptAction("internal")
                )

                PosLayout.PosPageButtonFunction.MacroEnum.ZVT_ENDOFDAY -> {
                    // Payment terminal calls run on Dispatchers.IO in a new scope that is not
                    // kept, unlike the MainScope launches above. None of them read or clear
                    // posInput except DIAGNOSIS and MAINTENANCE.
                    CoroutineScope(Dispatchers.IO).launch {
                        posUI.posNextAppApiClient.value?.service?.postUtilPaymentTerminalAction(
                            paymentTerminalActionSchema = PaymentTerminalActionSchema(
                                action = PaymentTerminalActionSchema.ActionEnum.END_OF_DAY
                            )
                        )
                    }
                }

                PosLayout.PosPageButtonFunction.MacroEnum.CREDIT_AUTHORIZATION_TERMINAL_DIAGNOSIS ->
                    CoroutineScope(Dispatchers.IO).launch {
                        posUI.posNextAppApiClient.value?.service?.postUtilPaymentTerminalAction(
                            paymentTerminalActionSchema = PaymentTerminalActionSchema(
                                action = PaymentTerminalActionSchema.ActionEnum.DIAGNOSIS,
                                param = posUI.posInput.value
                            )
                        )
                    }

                PosLayout.PosPageButtonFunction.MacroEnum.CREDIT_AUTHORIZATION_TERMINAL_REPEAT_RECEIPT ->
                    CoroutineScope(Dispatchers.IO).launch {
                        posUI.posNextAppApiClient.value?.service?.postUtilPaymentTerminalAction(
                            paymentTerminalActionSchema = PaymentTerminalActionSchema(
                                action = PaymentTerminalActionSchema.ActionEnum.REPEAT_RECEIPT
                            )
                        )
                    }

                PosLayout.PosPageButtonFunction.MacroEnum.CREDIT_AUTHORIZATION_TERMINAL_INITIALZATION ->
                    CoroutineScope(Dispatchers.IO).launch {
                        posUI.posNextAppApiClient.value?.service?.postUtilPaymentTerminalAction(
                            paymentTerminalActionSchema = PaymentTerminalActionSchema(
                                action = PaymentTerminalActionSchema.ActionEnum.INITIALIZATION
                            )
                        )
                    }

                PosLayout.PosPageButtonFunction.MacroEnum.CREDIT_AUTHORIZATION_TERMINAL_CONFIGURATION -> CoroutineScope(
                    Dispatchers.IO
                ).launch {
                    posUI.posNextAppApiClient.value?.service?.postUtilPaymentTerminalAction(
                        paymentTerminalActionSchema = PaymentTerminalActionSchema(
                            action = PaymentTerminalActionSchema.ActionEnum.CONFIGURATION
                        )
                    )
                }

                PosLayout.PosPageButtonFunction.MacroEnum.CREDIT_AUTHORIZATION_TERMINAL_MAINTENANCE ->
                    CoroutineScope(Dispatchers.IO).launch {
                        // Like DIAGNOSIS, sends the current input text as param without clearing
                        // it.
                        posUI.posNextAppApiClient.value?.service?.postUtilPaymentTerminalAction(
                            paymentTerminalActionSchema = PaymentTerminalActionSchema(
                                action = PaymentTerminalActionSchema.ActionEnum.MAINTENANCE,
                                param = posUI.posInput.value
                            )
                        )
                    }

                PosLayout.PosPageButtonFunction.MacroEnum.CREDIT_AUTHORIZATION_TERMINAL_EBT_BALANCE_CASH ->
                    CoroutineScope(Dispatchers.IO).launch {
                        posUI.posNextAppApiClient.value?.service?.postUtilPaymentTerminalAction(
                            paymentTerminalActionSchema = PaymentTerminalActionSchema(
                                action = PaymentTerminalActionSchema.ActionEnum.EBT_BALANCE_CASH
                            )
                        )
                    }

                PosLayout.PosPageButtonFunction.MacroEnum.CREDIT_AUTHORIZATION_TERMINAL_EBT_BALANCE_FOODSTAMP ->
                    CoroutineScope(Dispatchers.IO).launch {
                        posUI.posNextAppApiClient.value?.service?.postUtilPaymentTerminalAction(
                            paymentTerminalActionSchema = PaymentTerminalActionSchema(
                                action = PaymentTerminalActionSchema.ActionEnum.EBT_BALANCE_FOOD_STAMP
                            )
                        )
                    }

                else -> {
                    // Logs the raw macro value so unsupported macros can be identified.
                    Napier.w("function macro not implemented: ${function.macro}")
                    // The user sees the same localized not-implemented dialog as for unknown
                    // function types.
                    posUI.errorDialog.value = ErrorDialog(
                        state = true,
                        title = posUI.lyricist.strings.notImplemented,
                        message = posUI.lyricist.strings.thisFunctionIsNotImplemented
                    )
                }
            }

            // Both call kinds have empty branches, so this type has no effect and, unlike unknown
            // types, shows no error dialog.
            PosLayout.PosPageButtonFunction.TypeEnum.EXTERNAL_SYSTEM_CALL -> {
                function.externalSystemCall?.let { call ->
                    when (call) {
                        is ExternalSystemCall.DisplayUrl -> {}
                        is ExternalSystemCall.SystemUrl -> {}
                    }
                }
            }

            else -> {
                // Covers a null type, an unknown type, and known types not handled above.
                Napier.w("function not implemented: ${function.type}")
                posUI.errorDialog.value = ErrorDialog(
                    state = true,
                    title = posUI.lyricist.strings.notImplemented,
                    message = posUI.lyricist.strings.thisFunctionIsNotImplemented
                )
            }
        }
    }
}

/**
 * Parses the text before the first "*" as a quantity. For example, "3 * " splits into "3 " and "
 * ", and the first part trimmed gives 3. Empty input returns null and leaves posInput untouched.
 * split always returns at least one element, so firstOrNull never yields null here.
 */
private fun handleQuantity(input: MutableState<String>) = try {
    when (input.value.length > 0) {
        true -> input.value.split("*")
            .map { it.trim() }
            .firstOrNull()
            ?.let { value -> BigDecimal.parseString(value) }
            .also {
                // Runs only after a successful parse; if parseString throws, the exception skips
                // this and the input is kept.
                input.value = ""
            }

        else -> null
    }
} catch (e: Exception) {
    // Catches Exception, not Throwable, and returns null so the caller sends the sale bundle
    // without a quantity.
    null
}
