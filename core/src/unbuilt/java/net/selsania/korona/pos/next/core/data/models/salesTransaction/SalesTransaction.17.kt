/*
 * Models a sales transaction at a point of sale and maps it onto the API v3 Receipt. The class
 * holds its Pos and an optional starting fiscal transaction. Its companion converter reads the
 * transaction's state and builds one Receipt, converting nested models through their own toApiv3
 * or toApiv3Reference calls. Timestamps pass through truncateForStudio before conversion, and
 * several receipt fields get fixed null or empty values.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Receipt
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.account.AccountTransaction
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfo
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationResult
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalTransaction
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.promotion.CouponPosition
import net.selsania.korona.pos.next.core.data.models.promotion.PromotionApplication
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptItem
import net.selsania.korona.pos.next.core.data.models.receipt.VoidedReceiptItem
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.data.models.sale.flattenToReceiptItems
import net.selsania.korona.pos.next.core.data.models.sale.flattenToVoidedItems
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio

/**
 * Serializable, and convertible to both the API v3 Receipt and the calculations Receipt;
 * startFiscalTransaction defaults to null when no fiscal start is given.
 */
@Serializable
class SalesTransaction(
    val pos: Pos,
    val startFiscalTransaction: FiscalTransaction? = null,
) : IdNumberModel, ToApiv3Convertable<Receipt>, ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Receipt>, PrinterDevice.Printable {
    // Converts a sales transaction into its API v3 receipt form.
    companion object: Apiv3Converter<SalesTransaction, Receipt> {
        /**
         * input.run makes the transaction the receiver, so every named argument reads from input.
         * isFiscal is the negation of canceled, so a canceled transaction is sent as non-fiscal
         * with isCanceled true. finishedFiscalTransactions copies endFiscalTransaction with the
         * start time of startFiscalTransaction, giving a set of at most one entry, or an empty set
         * when there is no end transaction; a null start transaction yields a null startTime. Info
         * texts that carry an image are dropped. Payments are copied with a truncated
         * transactionTime before conversion.
         */
        override fun toApiv3(input: SalesTransaction): Receipt = input.run {
            // logo, goodsReceiptLists, receiptState and zTransactionReference are always null
            // here, and uncanceledItems and z are always empty; items come from flattening sales,
            // voided items from flattening canceledSaleBundles.
            Receipt(
                id = id,
                fiscalEntries = accountTransactions.map(AccountTransaction::toApiv3),
                isFiscal = !canceled,
                additionalInfos = additionalInfos.map(AdditionalInfo::toApiv3).toSet(),
                bookingTime = bookingTime?.truncateForStudio(),
                isCanceled = canceled,
                cashier = cashier?.toApiv3(),
                cashierVerifications = cashierVerifications.map(CashierVerificationResult::toApiv3),
                couponItems = couponItems.map(CouponPosition::toApiv3),
                creationTime = creationTime.truncateForStudio(),
                currency = currency.toApiv3Reference(),
                customer = customer?.toApiv3Reference(),
                customerGroup = customerGroup.toApiv3Reference(),
                depositAmount = depositAmount,
                digitalReceiptInfo = digitalReceiptInfo?.toApiv3(),
                externalReferences = externalReferences,
                finishedFiscalTransactions = endFiscalTransaction?.copy(startTime = startFiscalTransaction?.startTime)?.let { setOf(it.toApiv3()) }.orEmpty(),
                logo = null,
                goodsReceiptLists = null,
                infoTexts = infoTexts.filter { it.image == null }.map(InfoText::text),
                items = sales.flattenToReceiptItems().map(ReceiptItem::toApiv3),
                number = number,
                orderNumber = orderNumber,
                organizationalUnit = organizationalUnit.toApiv3Reference(),
                payments = payments
                    .map { it.copy(transactionTime = it.transactionTime.truncateForStudio()) }
                    .map(Payment::toApiv3),
                pos = pos.toApiv3Reference(),
                priceGroup = priceGroup.toApiv3Reference(),
                promotionTransactions = promotionApplications.map(PromotionApplication::toApiv3),
                receiptState = null,
                reversal = reversal,
                reversedReceiptReference = reversedReceiptReference?.toApiv3Reference(),
                zTransactionReference = null,
                signature = signature?.toApiv3(),
                total = total.toApiv3(),
                uncanceledItems = emptySet(),
                voided = voided,
                voidedItems = canceledSaleBundles.flattenToVoidedItems().map(VoidedReceiptItem::toApiv3),
                voucherTransactions = voucherTransactions.map(VoucherTransaction::toApiv3Reference),
                z = emptyList(),
                warehouse = warehouse?.toApiv3Reference(),
                zCounter = zCounter
            )
        }
    }
}
