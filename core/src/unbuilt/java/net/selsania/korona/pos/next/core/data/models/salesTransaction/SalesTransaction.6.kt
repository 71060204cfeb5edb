/*
 * Holds a serializable sales receipt: an optional cashier reference, payments, POS, sale bundles,
 * total and voucher transactions, and it converts to API and calculations receipts and can be
 * printed. The reverse method builds the counter-receipt. It voids each voucher transaction and
 * reverses each payment through its service. If any payment reversal fails, it stops with an
 * exception. Otherwise it draws a new receipt number and returns a negated copy that points back
 * to this transaction.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Receipt
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.receipt.Receipt as CalculationsReceipt
import net.selsania.korona.pos.next.core.LOG
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.cashier.Cashier
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptTotal
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.PosNumberBagDao
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.VoucherManager
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent

@Serializable
data class SalesTransaction(
    val cashier: ModelReference?,
    val payments: List<Payment>,
    val pos: Pos,
    val sales: List<SaleBundle>,
    val total: ReceiptTotal,
    val voucherTransactions: List<VoucherTransaction>,
) : IdNumberModel, ToApiv3Convertable<Receipt>, ToCalculationsConvertable<CalculationsReceipt>, PrinterDevice.Printable {


    /**
     * The steps run in order: void vouchers, reverse all payments, check for failures, then draw a
     * receipt number and build the copy. A number is drawn only after every payment reversal has
     * succeeded.
     */
    suspend fun reverse(posNext: PosNext, pos: Pos): SalesTransaction {
        // reverse vouchers
        voucherTransactions.forEach {
            // The manager is resolved from Koin with posNext.qualifier inside the loop, so it is
            // looked up once per voucher transaction and never when the list is empty.
            val voucherManager =
                KoinJavaComponent.inject<VoucherManager>(VoucherManager::class.java, posNext.qualifier).value
            voucherManager.voidVoucherTransaction(it)
        }

        // reverse payments
        val reversedPayments =
            payments.map {
                // Each reversal yields a Result. apply logs a failure but keeps the Result, so
                // every payment is attempted before the check below.
                it.reverseWithService(posNext, this).apply {
                    exceptionOrNull()?.let {
                        LOG.warn("Payment reversal failed", it)
                    }
                }
            }
        // A single failure aborts the whole reversal: with three payments and one failed, this
        // throws and no copy is returned.
        if (reversedPayments.any { it.isFailure }) {
            throw NextException("Failed to reverse payments", MessageKey.PAYMENT_REVERSAL_FAILED)
        }

        val id = UUID.randomUUID()

        // The number comes from the pos parameter, not this.pos. A missing receiptNumberPrefix
        // throws before any number is drawn.
        val receiptNumber =
            PosNumberBagDao.findNextReceiptNumber(
                pos.id,
                pos.receiptNumberPrefix
                    ?: throw NextException(
                        "No value was present for type ${String::class.simpleName}.",
                        MessageKey.GENERAL_ERROR,
                    ),
                posNext.coreDatabase,
            )

        // mapNotNull keeps only successful reversals, which here means all of them because
        // failures threw above. Each timestamp calls now() separately, so they can differ
        // slightly.
        return copy(
            id = id,
            number = receiptNumber,
            sales = sales.map { -it },
            total = -total,
            createTime = OffsetDateTime.now(),
            bookingTime = OffsetDateTime.now(),
            finishTime = OffsetDateTime.now(),
            reversedTransaction = toModelReference(),
            payments = reversedPayments.mapNotNull { it.getOrNull() }.toMutableList(),
            parked = false,
            zReport = null,
        )
    }

    /**
     * A null cashier clears the reference.
     */
    fun setCashier(cashier: Cashier?): SalesTransaction = copy(cashier = cashier?.toModelReference())

}
