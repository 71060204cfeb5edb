/*
 * Dispatches each client message received for a POS to the handle extension written for that
 * message's concrete type. The message is logged first. Then, inside a trace-ID scope, the POS's
 * cashier ID is read from the WebsocketPos registry, and a when on the message type picks the
 * handler. Each handler gets the posId. Three also get the cashierId, and most also get the POS's
 * current transaction, fetched just before that handler is called.
 */
package net.selsania.korona.pos.next.app.backend.websocket

import java.util.UUID

import net.selsania.korona.pos.next.app.backend.utils.appLog
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.websocket.messages.handle
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.model.app.message.*
import net.selsania.korona.pos.next.shared.utils.withTraceIDSuspend

/**
 * Routes a client message for the POS identified by posId to the handle overload matching its
 * concrete type. Handlers that work on the open transaction get the POS's current one.
 */
suspend fun handlePosMessage(
    message: ClientSendable,
    posId: UUID,
) {
    // Logging happens before withTraceIDSuspend, so this log call runs outside that scope, unlike
    // everything the handlers do.
    message.appLog(posId)
    // The whole dispatch runs inside withTraceIDSuspend, so every handler executes within that
    // call's scope.
    withTraceIDSuspend {
        // The cashier ID is read once for every message, before the type is checked, even though
        // only three branches use it: OpenPosTransactionAction, MovePosTransactionAction and
        // ProcessPluginApiResponseAction.
        val cashierId = WebsocketPos[posId].cashierId
        // getCurrentTransaction is evaluated inside the chosen branch, right before the handler
        // runs, so a handler sees the transaction as it stands when this message is dispatched.
        // Eight branches call their handler without a transaction: AuthorizeCashier,
        // SubscriptionRequest, SwitchActivePosProfile, OpenPosTransaction, Input,
        // ReturnSaleBundleFromPosTransaction, SetCustomer and SetCustomerGroup. For example,
        // SetCustomerAction gets only posId, while RemoveCustomerAction also gets the current
        // transaction. Changing a handler's signature means changing its branch here as well.
        when (message) {
            is AuthorizeCashierAction -> message.handle(posId)
            is SubscriptionRequest -> message.handle(posId)
            is SwitchActivePosProfileAction -> message.handle(posId)
            is OpenPosTransactionAction -> message.handle(posId, cashierId)
            is MovePosTransactionAction -> message.handle(posId, cashierId, getCurrentTransaction(posId))
            is ProcessPluginApiResponseAction -> message.handle(posId, cashierId, getCurrentTransaction(posId))
            is AddAccountTransactionAction -> message.handle(posId, getCurrentTransaction(posId))
            is AddExternalCouponAction -> message.handle(posId, getCurrentTransaction(posId))
            is AddPaymentAction -> message.handle(posId, getCurrentTransaction(posId))
            is AddSaleBundleAction -> message.handle(posId, getCurrentTransaction(posId))
            is AnswerAdditionalInfoAction -> message.handle(posId, getCurrentTransaction(posId))
            is AnswerVerificationAction -> message.handle(posId, getCurrentTransaction(posId))
            is BindSaleBundlesAction -> message.handle(posId, getCurrentTransaction(posId))
            is CancelAccountTransactionAction -> message.handle(posId, getCurrentTransaction(posId))
            is CancelExternalCouponAction -> message.handle(posId, getCurrentTransaction(posId))
            is CancelPaymentAction -> message.handle(posId, getCurrentTransaction(posId))
            is CancelPosTransactionAction -> message.handle(posId, getCurrentTransaction(posId))
            is CancelSaleBundleAction -> message.handle(posId, getCurrentTransaction(posId))
            is CancelVoucherTransactionAction -> message.handle(posId, getCurrentTransaction(posId))
            is CreateVoucherAction -> message.handle(posId, getCurrentTransaction(posId))
            is FinishPosTransactionAction -> message.handle(posId, getCurrentTransaction(posId))
            is InputAction -> message.handle(posId)
            is ModifyAccountTransactionAction -> message.handle(posId, getCurrentTransaction(posId))
            is ModifyPaymentAction -> message.handle(posId, getCurrentTransaction(posId))
            is ModifyPosTransactionAction -> message.handle(posId, getCurrentTransaction(posId))
            is ModifySaleBundleAction -> message.handle(posId, getCurrentTransaction(posId))
            is OpenCustomerOrderAction -> message.handle(posId, getCurrentTransaction(posId))
            is ParkPosTransactionAction -> message.handle(posId, getCurrentTransaction(posId))
            is PrintGiftReceiptAction -> message.handle(posId, getCurrentTransaction(posId))
            is ProduceAction -> message.handle(posId, getCurrentTransaction(posId))
            is RedeemVoucherAction -> message.handle(posId, getCurrentTransaction(posId))
            is RemoveCustomerAction -> message.handle(posId, getCurrentTransaction(posId))
            is RemoveCustomerGroupAction -> message.handle(posId, getCurrentTransaction(posId))
            is RemoveDigitalReceiptEmailAction -> message.handle(posId, getCurrentTransaction(posId))
            is RemoveOrderNumberAction -> message.handle(posId, getCurrentTransaction(posId))
            is RemoveSellerFromSaleBundleAction -> message.handle(posId, getCurrentTransaction(posId))
            is RemoveSignatureAction -> message.handle(posId, getCurrentTransaction(posId))
            is ReturnAccountTransactionAction -> message.handle(posId, getCurrentTransaction(posId))
            is ReturnSaleBundleAction -> message.handle(posId, getCurrentTransaction(posId))
            is ReturnSaleBundleFromPosTransactionAction -> message.handle(posId)
            is SetCustomerAction -> message.handle(posId)
            is SetCustomerGroupAction -> message.handle(posId)
            is SetDigitalReceiptEmailAction -> message.handle(posId, getCurrentTransaction(posId))
            is SetOrderNumberAction -> message.handle(posId, getCurrentTransaction(posId))
            is SetSignatureAction -> message.handle(posId, getCurrentTransaction(posId))
            is SplitSaleBundlesAction -> message.handle(posId, getCurrentTransaction(posId))
            is SwitchAutomaticPrintingAction -> message.handle(posId, getCurrentTransaction(posId))
            is SwitchEconomicZoneAction -> message.handle(posId, getCurrentTransaction(posId))
            is SwitchPosTransactionStateAction -> message.handle(posId, getCurrentTransaction(posId))
            is TopUpVoucherAction -> message.handle(posId, getCurrentTransaction(posId))
            is UnauthorizeCashierAction -> message.handle(posId, getCurrentTransaction(posId))
        }
    }
}
