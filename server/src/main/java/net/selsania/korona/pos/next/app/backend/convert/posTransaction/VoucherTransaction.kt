/*
 * Converts a core voucher transaction into the message model's PosTransaction.VoucherTransaction.
 * Amount and total pass through the BigDecimal and price converters, the referenced voucher
 * shrinks to an Identifier, and discounts are converted one by one in their original order.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import kotlinx.datetime.toKotlinInstant
import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.utils.extensions.EPOCH_DATE_TIME_KOTLIN_INSTANT
import net.selsania.korona.pos.next.model.app.message.PosTransaction

/**
 * A missing booking time becomes the epoch constant, so the message never carries a null booking
 * time.
 */
fun VoucherTransaction.toPosTransactionVoucherTransaction() = PosTransaction.VoucherTransaction(
    amount = amount.toKotlinBigDecimal(),
    bookingTime = this.bookingTime?.toInstant()?.toKotlinInstant() ?: EPOCH_DATE_TIME_KOTLIN_INSTANT,
    temporaryExternalReferences = this.temporaryExternalReferences,
    externalReferences = this.externalReferences,
    id = id.toKotlinUUID(),
    price = total.toPosTransactionPrice(),
    type = when (type) {
        // The when is used as an expression, so adding a core Type value breaks the build until it
        // gets a branch here. The chosen constant is wrapped with its name and a one-element
        // array.
        VoucherTransaction.Type.CREDIT -> PosTransaction.VoucherTransaction.TypeEnum.CREDIT
        VoucherTransaction.Type.DEBIT -> PosTransaction.VoucherTransaction.TypeEnum.DEBIT
    }.let { EnumWrapper(it.name, arrayOf(it), PosTransaction.VoucherTransaction.TypeEnum::class) },
    voided = voided,
    voucher = voucher.toModelReference().toIdentifier(),
    discounts = discounts.map { it.toPosTransactionDiscount() },
)
