/*
 * Turns a raw POS input string into a typed websocket action for one register. The input is parsed
 * by the NumberParserManager into a NumberAction, and a `when` maps each kind to an
 * InputActionResult that carries the caller's contextId. Some kinds, such as external system
 * calls, discount coupons, unsupported document types and unrecognised input, act or reply to the
 * client directly and return null. The `simulate` flag suppresses these side effects, so the same
 * mapping can be computed without messaging the client or changing the transaction. `handle` runs
 * the mapping for real and forwards only non-null results to `handlePosMessage`.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import cloud.apiv3.client.getVouchers
import com.ionspin.kotlin.bignum.decimal.BigDecimal
import java.util.UUID
import kotlinx.uuid.toKotlinUUID
import net.selsania.korona.pos.calculations.core.getOrNull
import net.selsania.korona.pos.calculations.core.number.NumberAction
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toApiModel
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.backend.websocket.handlePosMessage
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.ExternalSystemCall
import net.selsania.korona.pos.next.core.manager.CouponManager
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIdOrNull
import net.selsania.korona.pos.next.model.app.message.AddAccountTransactionAction
import net.selsania.korona.pos.next.model.app.message.AddExternalCouponAction
import net.selsania.korona.pos.next.model.app.message.AddSaleBundleAction
import net.selsania.korona.pos.next.model.app.message.AuthorizeCashierAction
import net.selsania.korona.pos.next.model.app.message.EventType
import net.selsania.korona.pos.next.model.app.message.ExternalSystemCalls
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
import net.selsania.korona.pos.next.model.app.message.SubscriptionUpdate
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.app.message.UnauthorizeCashierAction
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent

/**
 * Calls the mapping with simulate set to false, so every side effect happens here. A null result
 * means the input was already handled or rejected inside the mapping, and nothing is passed on to
 * handlePosMessage.
 */
suspend fun InputAction.handle(posId: UUID) =
    toInputActionResult(posId, simulate = false)?.let { handlePosMessage(it, posId) }

/**
 * Resolves the parser suggestion for this register's input and builds the matching action, or
 * returns null. Where the action carries an amount, price or quantity, an explicit `value` or
 * `quantity` on the InputAction overrides the parsed one.
 */
@Suppress("LongMethod", "CyclomaticComplexMethod")
suspend fun InputAction.toInputActionResult(posId: UUID, simulate: Boolean): InputActionResult? {
    // Fetched before parsing even though only the sale-modifying branches and the discount coupon
    // branch read it.
    val saleTransaction = getCurrentTransaction(posId)
    val posNext = Bootstrap.posNext
    // The manager is looked up from Koin under the qualifier of the running posNext instance, not
    // constructed here.
    val numberParserManager =
        KoinJavaComponent.inject<NumberParserManager>(NumberParserManager::class.java, posNext.qualifier).value
    val parserSuggestion = numberParserManager.parse(posId, input)

    return when (parserSuggestion) {
        is NumberAction.AddAccountTransaction -> {
            // When no explicit value is given, the parsed amount is converted through its string
            // form into the multiplatform BigDecimal. For example, a parsed 12.50 becomes
            // parseString("12.50").
            AddAccountTransactionAction(
                contextId,
                Reference.Id(parserSuggestion.account().id().toKotlinUUID()),
                value ?: BigDecimal.parseString(parserSuggestion.amount().toString()),
                parserSuggestion.serialNumbers(),
            )
        }

        is NumberAction.AddSale -> {
            // Price falls back from the explicit value to the parsed price, and may end up null
            // when neither exists. Quantity falls back to quantityOrOne, so a bare product code
            // adds a quantity of one.
            AddSaleBundleAction(
                contextId,
                productReference = Reference.Id(parserSuggestion.product().id().toKotlinUUID()),
                recognitionCode = parserSuggestion.recognitionNumber(),
                price = value
                    ?: parserSuggestion.price().getOrNull()?.bigDecimalValue()?.toKotlinBigDecimal(),
                quantity = quantity ?: parserSuggestion.quantityOrOne()
                    .bigDecimalValue()
                    .toKotlinBigDecimal(),
                serialNumbers = parserSuggestion.serialNumbers(),
            )
        }

        is NumberAction.LoginCashierByLoginCode -> {
            AuthorizeCashierAction(
                contextId,
                parserSuggestion.loginCode(),
            )
        }

        is NumberAction.LogoutCashier -> {
            UnauthorizeCashierAction(
                contextId,
            )
        }

        is NumberAction.SetReceiptCustomer -> {
            // A resolved customer and a bare customer number both end in the same
            // SetCustomerAction keyed by number.
            SetCustomerAction(
                contextId,
                Reference.Number(
                    parserSuggestion.customer().number(),
                ),
            )
        }

        is NumberAction.SetReceiptCustomerNumber -> {
            SetCustomerAction(
                contextId,
                Reference.Number(
                    parserSuggestion.number(),
                ),
            )
        }

        is NumberAction.SetReceiptCustomerGroup -> {
            SetCustomerGroupAction(
                contextId,
                Reference.Number(
                    parserSuggestion.customerGroup().number(),
                ),
            )
        }

        is NumberAction.OpenCustomerOrderByNumber -> {
            OpenCustomerOrderAction(
                contextId,
                Reference.Number(
                    parserSuggestion.number(),
                ),
            )
        }

        is NumberAction.ExecuteExternalSystemCall -> {
            // Outside simulation, the external call is looked up by the parsed id. If it cannot be
            // resolved, the function returns null at once and sends nothing.
            if (!simulate) {
                val externalSystemCall =
                    posNext.fromReferenceIdOrNull(
                        parserSuggestion.externalSystemCall().id(),
                        ExternalSystemCall,
                    )?.toApiModel()
                        ?: return null
                // The update reaches the client only if it has subscribed to such events on this
                // register.
                WebsocketPos.sendSubscriptionUpdateIfSubscribed(
                    posId,
                    SubscriptionUpdate(
                        contextId,
                        EventType.EXTERNAL_SYSTEM_CALL.wrap(),
                        ExternalSystemCalls(listOf(externalSystemCall)),
                    ),
                )
            }
            // Returns null in both modes because the call is delivered as a subscription update,
            // not as an action.
            return null
        }

        is NumberAction.RedeemExternalDiscountCouponNumber -> {
            AddExternalCouponAction(
                contextId,
                parserSuggestion.number(),
            )
        }

        is NumberAction.RedeemRefundCoupon -> {
            // Uses the same amount fallback as account transactions: the explicit value wins,
            // otherwise the parsed amount is converted via its string form.
            RedeemVoucherAction(
                contextId,
                voucherReference = Reference.Number(parserSuggestion.number()),
                amount = value ?: BigDecimal.parseString(parserSuggestion.amount().toString()),
            )
        }

        is NumberAction.SetReceiptOrderNumber -> {
            SetOrderNumberAction(
                contextId,
                parserSuggestion.number(),
            )
        }

        is NumberAction.ShowButtonLayout -> {
            // Produces no action and, unlike the unsupported cases below, sends no failure message
            // either.
            null
        }

        is NumberAction.SetDigitalReceiptEmail -> {
            SetDigitalReceiptEmailAction(
                contextId,
                parserSuggestion.email(),
            )
        }

        is NumberAction.SetSaleSeller -> {
            // Targets the most recently added sale, so the transaction must already hold at least
            // one sale, because `last()` throws on an empty list.
            val sale = saleTransaction.sales.last()
            ModifySaleBundleAction(
                contextId,
                sale.id.toKotlinUUID(),
                sellerReference = Reference.Id(
                    parserSuggestion.seller().id().toKotlinUUID(),
                ),
            )
        }

        is NumberAction.AppendSerialNumber -> {
            val sale = saleTransaction.sales.last()

            // Sends the complete serial number list with the new number appended. For example,
            // existing [A] plus parsed B gives [A, B]. Duplicates are not filtered.
            ModifySaleBundleAction(
                contextId,
                sale.id.toKotlinUUID(),
                serialNumbers = (sale.sale.serialNumbers + parserSuggestion.number()).toList(),
            )
        }

        is NumberAction.SetSaleTag -> {
            val sale = saleTransaction.sales.last()

            // Sends the existing tag references followed by the new tag. The new tag is added even
            // if the sale already carries it.
            ModifySaleBundleAction(
                contextId,
                sale.id.toKotlinUUID(),
                tagReferences = buildList {
                    sale.sale.tagReferences.mapTo(this) { Reference.Id(it.id.toKotlinUUID()) }
                    add(Reference.Id(parserSuggestion.tag().id().toKotlinUUID()))
                },
            )
        }

        is NumberAction.DebitVoucher -> {
            // Looks up the voucher by number through the cloud API and takes the first match. If
            // there is no match, the voucher amount falls back to zero.
            val vouchers =
                Bootstrap.posNext.cloudApiClient.getVouchers().getVouchers {
                    number = parserSuggestion.number()
                }?.results?.firstOrNull()
            val voucherAmount = vouchers?.amount?.toKotlinBigDecimal() ?: BigDecimal.ZERO
            // The total is read from the TransactionManager for this register and the cashier of
            // its websocket session.
            val currentTransactionTotal =
                KoinJavaComponent.inject<TransactionManager>(
                    TransactionManager::class.java,
                    posNext.qualifier,
                ).value.currentTransaction(
                    posId,
                    WebsocketPos.get(posId).cashierId,
                ).total.gross.toKotlinBigDecimal()

            // Never redeem more than the voucher balance or the open transaction total
            val redeemAmount = minOf(voucherAmount, currentTransactionTotal)

            // For example, a voucher of 50 against an open total of 30 redeems 30, and an unknown
            // voucher redeems 0.
            RedeemVoucherAction(
                contextId,
                voucherReference = Reference.Number(parserSuggestion.number()),
                amount = redeemAmount,
            )
        }

        is NumberAction.RedeemDiscountCouponNumber -> {
            // Outside simulation, the promotion is applied straight to the current transaction
            // through the CouponManager. On success, the updated transaction is pushed to the
            // client.
            if (!simulate) {
                val couponManager = KoinJavaComponent.inject<CouponManager>(
                    CouponManager::class.java,
                    posNext.qualifier,
                ).value

                couponManager.applyPromotion(
                    Reference.Id(parserSuggestion.promotion().id().toKotlinUUID()).toCoreReference(),
                    parserSuggestion.number().couponSerialNumber(),
                    saleTransaction,
                ).onSuccess { transaction ->
                    WebsocketPos.send(posId, TransactionUpdate(contextId, transaction.toPosTransaction(posId)))
                }.onFailure {
                    // Here `this` is the InputAction receiver, because the onFailure lambda has no
                    // receiver of its own.
                    handleError(this, it, posId)
                }
            }
            // Returns null in both modes because the coupon was applied above and not through an
            // action.
            return null
        }

        is NumberAction.OpenQuoteByNumber,
        is NumberAction.OpenRentalByNumber,
        is NumberAction.OpenInvoiceByNumber,
        is NumberAction.OpenDeliveryNoteByNumber,
        -> {
            // Recognised document types are answered with NOT_SUPPORTED outside simulation.
            if (!simulate) {
                sendNotImplementedMessage(contextId, posId)
            }
            return null
        }

        else -> {
            // Any other parser result, including unrecognised input, is reported to the client as
            // PRODUCT_NOT_FOUND outside simulation.
            if (!simulate) {
                sendNotFoundMessage(contextId, posId)
            }
            return null
        }
    }
}

/**
 * Sends the failure with the caller's contextId, so the client can tie the reply to its input.
 */
private suspend fun sendNotFoundMessage(contextId: String, posId: UUID) {
    WebsocketPos.send(
        posId,
        FailedActionResponse(
            MessageKey.PRODUCT_NOT_FOUND.wrap(),
            debugMessage = "",
            contextId = contextId,
        ),
    )
}

/**
 * Mirrors sendNotFoundMessage but uses the NOT_SUPPORTED message key.
 */
private suspend fun sendNotImplementedMessage(contextId: String, posId: UUID) {
    WebsocketPos.send(
        posId,
        FailedActionResponse(
            MessageKey.NOT_SUPPORTED.wrap(),
            debugMessage = "",
            contextId = contextId,
        ),
    )
}
