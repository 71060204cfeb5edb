/*
 * Turns a raw POS input string into a typed client action. The input goes through the
 * NumberParserManager to become a NumberAction, and the when block maps each recognised kind to an
 * InputActionResult such as a cashier login, a customer assignment, a new or changed sale bundle,
 * or a voucher redemption. handle runs the mapping for real and passes any result on to
 * handlePosMessage, while the simulate flag lets a caller get the same mapping without the sends
 * and notifications. Some branches do their work directly and return null: they notify the
 * external system call listener, apply a coupon promotion and push a TransactionUpdate, or send a
 * FailedActionResponse over WebsocketPos.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import cloud.apiv3.client.getVouchers
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.uuid.toKotlinUUID
import net.selsania.korona.pos.calculations.core.getOrNull
import net.selsania.korona.pos.calculations.core.number.NumberAction
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.backend.websocket.handlePosMessage
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.ExternalSystemCall
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.CouponManager
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import net.selsania.korona.pos.next.core.manager.ProducerManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.utils.extensions.fromReferenceIdOrNull
import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.AddExternalCouponAction
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.FailedActionResponse
import net.selsania.korona.pos.next.model.app.message.InputAction
import net.selsania.korona.pos.next.model.app.message.InputActionResult
import net.selsania.korona.pos.next.model.app.message.ModifySaleBundleAction
import net.selsania.korona.pos.next.model.app.message.OpenCustomerOrderAction
import net.selsania.korona.pos.next.model.app.message.RedeemVoucherAction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.SetCustomerAction
import net.selsania.korona.pos.next.model.app.message.SetCustomerGroupAction
import net.selsania.korona.pos.next.model.app.message.SetDigitalReceiptEmailAction
import net.selsania.korona.pos.next.model.app.message.SetOrderNumberAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.app.message.UnauthorizeCashierAction
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import java.util.UUID

/**
 * Calls the mapping with simulate false, so the direct side effects in the branches happen. A null
 * result ends processing here, and any other result is cast to ClientSendable before dispatch; a
 * result that is not a ClientSendable would throw ClassCastException.
 */
internal suspend fun InputAction.handle(posId: UUID, currentTransaction: SalesTransaction) =
    this.toInputActionResult(posId = posId, simulate = false, currentTransaction)?.let { outcome ->
        handlePosMessage(outcome as ClientSendable, posId = posId)
    }

/**
 * contextId, input, value and quantity are read from the receiving InputAction. Null is returned
 * both for branches that already acted themselves and for input that maps to no client action, so
 * callers cannot tell these cases apart from the return value.
 */
@Suppress("CyclomaticComplexMethod", "LongMethod", "NestedBlockDepth")
internal suspend fun InputAction.toInputActionResult(
    posId: UUID,
    simulate: Boolean,
    currentTransaction: SalesTransaction,
): InputActionResult? {
    // The parser is resolved from Koin with the posNext qualifier on every call, and parsing is
    // given the posId as well as the raw input.
    val context: NumberAction =
        KoinJavaComponent.inject<NumberParserManager>(NumberParserManager::class.java, Bootstrap.posNext.qualifier)
            .value
            .parse(posId = posId, input = input)

    // Branches are matched by the runtime type of the parsed action, and the else branch at the
    // end catches every kind not listed.
    return when (context) {
        // General Actions
        is NumberAction.LoginCashierByLoginCode -> AuthorizeCashierAction(
            contextId = contextId,
            loginCode = context.loginCode(),
        )

        is NumberAction.LogoutCashier -> UnauthorizeCashierAction(contextId = contextId)

        is NumberAction.SetReceiptCustomer -> SetCustomerAction(
            contextId = contextId,
            id = context.customer().number().let { Reference.Number(value = it) },
        )

        is NumberAction.SetReceiptCustomerNumber -> SetCustomerAction(
            contextId = contextId,
            id = context.number().let { Reference.Number(value = it) },
        )

        is NumberAction.SetReceiptCustomerGroup -> SetCustomerGroupAction(
            contextId = contextId,
            id = context.customerGroup().number().let { Reference.Number(value = it) },
        )

        is NumberAction.OpenCustomerOrderByNumber -> OpenCustomerOrderAction(
            contextId = contextId,
            number = context.number().let { Reference.Number(value = it) },
        )

        is NumberAction.ExecuteExternalSystemCall -> {
            // A simulated call must not trigger the external system. If the call id does not
            // resolve or no listener is registered, nothing happens and no error is reported.
            if (!simulate) {
                Bootstrap.posNext.fromReferenceIdOrNull(context.externalSystemCall().id(), ExternalSystemCall)
                    ?.let { call ->
                        KoinJavaComponent.inject<ProducerManager>(ProducerManager::class.java, Bootstrap.posNext.qualifier)
                            .value
                            .externalSystemCallListener
                            ?.notifyNewCalls(listOf(call), posId, currentTransaction)
                    }
            }
            // The listener notification is the whole effect, so nothing is handed back to handle.
            null
        }

        is NumberAction.ShowButtonLayout -> null

        is NumberAction.SetDigitalReceiptEmail -> SetDigitalReceiptEmailAction(
            contextId = contextId,
            email = context.email(),
        )

        is NumberAction.SetSaleSeller -> currentTransaction.sales.last().let {
            // Seller, tag and serial number changes all target the last sale bundle of the
            // passed-in transaction; on a transaction without sales, last() throws instead of
            // returning null. The tag branch sends the bundle's existing tags with the new one
            // appended, and the serial number branch sends the existing serial numbers plus the
            // new one, without removing duplicates.
            ModifySaleBundleAction(
                contextId = contextId,
                saleBundleId = it.id.toKotlinUUID(),
                sellerId = context.seller().id().toKotlinUUID().let { id -> Reference.Id(value = id) },
            )
        }

        is NumberAction.SetSaleTag -> currentTransaction.sales.last().let { bundle ->
            ModifySaleBundleAction(
                contextId = contextId,
                saleBundleId = bundle.id.toKotlinUUID(),
                tags =  bundle.sale.tagReferences.map { Reference.Id(value = it.id.toKotlinUUID()) } +
                        (Reference.Id(value = context.tag().id().toKotlinUUID())),
            )
        }

        is NumberAction.AppendSerialNumber -> currentTransaction.sales.last().let { bundle ->
            ModifySaleBundleAction(
                contextId = contextId,
                saleBundleId = bundle.id.toKotlinUUID(),
                appendSerialNumber = (bundle.sale.serialNumbers + context.number()).toList(),
            )
        }

        // Sales Actions
        is NumberAction.AddSale -> AddSaleBundleAction(
            contextId = contextId,
            id = context.product().id().toKotlinUUID().let { Reference.Id(value = it) },
            recognitionNumber = context.recognitionNumber(),
            price = value ?: if (context.price().isPresent) {
                // An explicit value on the InputAction takes precedence over any price the parser
                // found; for example, value 2.50 is used even if the product code carried a price.
                // Quantity follows the same rule and falls back to the parser's quantityOrOne.
                context.price().getOrNull()?.bigDecimalValue()?.toKotlinBigDecimal()
            } else {
                // With neither an explicit value nor a parsed price, no price is sent with the
                // sale.
                null
            },
            quantity = quantity ?: context.quantityOrOne().bigDecimalValue().toKotlinBigDecimal(),
            serialNumbers = context.serialNumbers(),
        )

        is NumberAction.AddAccountTransaction -> AddAccountTransactionAction(
            contextId = contextId,
            account = context.account().id().toKotlinUUID().let { Reference.Id(value = it) },
            amount = value ?: BigDecimal.parseString(context.amount().toString()),
            serialNumbers = context.serialNumbers(),
        )

        is NumberAction.RedeemDiscountCouponNumber -> {
            // Applying the promotion changes the transaction, so it runs only when not simulating.
            // The promotion id is converted to a core reference and used together with the coupon
            // serial number taken from the parsed number.
            if (!simulate) {
                val couponManager =
                    KoinJavaComponent.inject<CouponManager>(CouponManager::class.java, Bootstrap.posNext.qualifier).value
                val promotion = context.promotion().id().toKotlinUUID().let { Reference.Id(value = it).toCoreReference() }
                val couponSerialNumber = context.number().couponSerialNumber()
                // On success the updated transaction is converted and pushed to this POS as a
                // TransactionUpdate; on failure this action is passed to handleError as the
                // request.
                couponManager.applyPromotion(promotion, couponSerialNumber, currentTransaction)
                    .onSuccess { result ->
                        WebsocketPos.send(
                            id = posId,
                            sendable = TransactionUpdate(
                                contextId = contextId,
                                transaction = result.toPosTransaction(posId)
                            )
                        )
                    }
                    .onFailure { error ->
                        handleError(request = this, error = error, posId = posId)
                    }
            }
            // The client already received the update or the error, so no further action is
            // returned.
            null
        }

        is NumberAction.RedeemExternalDiscountCouponNumber -> AddExternalCouponAction(
            contextId = contextId,
            number = context.number(),
        )

        // Voucher Actions

        is NumberAction.DebitVoucher -> {
            // Looks up the voucher by number through the cloud API and uses the amount of the
            // first match; no match or no amount counts as zero. This lookup runs even when
            // simulating.
            val remainingVoucherValue: BigDecimal =
                getVouchers(Bootstrap.posNext.cloudApiClient).getVouchers {
                    number = context.number()
                }?.results?.firstOrNull()?.amount?.toKotlinBigDecimal() ?: BigDecimal.ZERO
            // Shadows the currentTransaction parameter: the gross total comes from a fresh
            // TransactionManager lookup for this POS and its current cashier, not from the
            // transaction passed in.
            val currentTransaction =
                KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, Bootstrap.posNext.qualifier)
                    .value.let { transactionManager ->
                        transactionManager.currentTransaction(
                            posId = posId,
                            cashierId = WebsocketPos[posId].cashierId
                        )
                    }.total.gross.toKotlinBigDecimal()

            // Picks the smaller of voucher value and transaction total. For example, a voucher
            // worth 30 against a total of 20 compares as greater, so 20 is debited; a voucher of
            // 10 against 20 debits 10; equal values debit the voucher value.
            val debitValue = when (remainingVoucherValue.compareTo(currentTransaction)) {
                -1 -> remainingVoucherValue
                1 -> currentTransaction
                else -> remainingVoucherValue
            }

            // Unlike the refund coupon branch below, the amount here never comes from the
            // InputAction's value.
            RedeemVoucherAction(
                contextId = contextId,
                voucher = context.number().let { Reference.Number(value = it) },
                amount = debitValue,
            )
        }

        is NumberAction.RedeemRefundCoupon -> RedeemVoucherAction(
            contextId = contextId,
            voucher = context.number().let { Reference.Number(value = it) },
            amount = value ?: BigDecimal.parseString(context.amount().toString()),
        )


        // Receipt Actions

        is NumberAction.SetReceiptOrderNumber -> SetOrderNumberAction(
            contextId = contextId,
            number = context.number(),
        )

        is NumberAction.OpenDeliveryNoteByNumber,
        is NumberAction.OpenInvoiceByNumber,
        is NumberAction.OpenQuoteByNumber,
        is NumberAction.OpenRentalByNumber,
            -> {
            // These document kinds are parsed but not handled, so the client gets a NOT_SUPPORTED
            // failure, which is only sent when not simulating.
            if (!simulate) {
                sendNotImplementedMessage(contextId = contextId, posId = posId)
            }
            null
        }

        else -> {
            // Any remaining parsed kind is answered with PRODUCT_NOT_FOUND, again only when not
            // simulating.
            if (!simulate) {
                sendNotFoundMessage(contextId = contextId, posId = posId)
            }
            null
        }
    }
}

/**
 * Wraps the key in an EnumWrapper built from its name, a one-element array of allowed values and
 * the enum class, with an empty parameter, and sends the failure only to the given POS.
 */
private suspend fun sendNotFoundMessage(contextId: String, posId: UUID) =
    FailedActionResponse(
        key = EnumWrapper(
            MessageKey.PRODUCT_NOT_FOUND.name,
            arrayOf(MessageKey.PRODUCT_NOT_FOUND),
            MessageKey::class,
        ),
        parameter = "",
        contextId = contextId,
    ).let { sendable -> WebsocketPos.send(id = posId, sendable = sendable) }


/**
 * Builds and sends the failure the same way as sendNotFoundMessage; the only difference is the
 * NOT_SUPPORTED key.
 */
private suspend fun sendNotImplementedMessage(contextId: String, posId: UUID) =
    FailedActionResponse(
        key = EnumWrapper(
            MessageKey.NOT_SUPPORTED.name,
            arrayOf(MessageKey.NOT_SUPPORTED),
            MessageKey::class,
        ),
        parameter = "",
        contextId = contextId,
    ).let { sendable -> WebsocketPos.send(id = posId, sendable = sendable) }
