/*
 * Builds a VoucherTransaction, converting the amount with toDecimal and the nullable sector with
 * toMaybe before calling the constructor.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.math.BigDecimal
import java.time.OffsetDateTime

import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting
import net.selsania.korona.pos.utils.money.toDecimal

/**
 * The defaults differ from createSale: the amount is zero, there is no sector and discounting is
 * Disabled. Identifier, voucherDefinition and transactionTime must be given.
 */
fun createVoucherTransaction(
    identifier: Any,
    voucherDefinition: VoucherDefinition,
    amount: BigDecimal = BigDecimal.ZERO,
    sector: Sector? = null,
    transactionTime: OffsetDateTime,
    discounting: Discounting = Discounting.Disabled()
) = VoucherTransaction(
    identifier,
    voucherDefinition,
    amount.toDecimal(),
    sector.toMaybe(),
    transactionTime,
    discounting
)
