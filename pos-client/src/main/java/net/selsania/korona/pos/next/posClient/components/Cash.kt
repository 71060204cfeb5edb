/*
 * Holds one cash item for display: its label, BigDecimal amount, image path and denomination type.
 */
package net.selsania.korona.pos.next.posClient.components

import com.ionspin.kotlin.bignum.decimal.BigDecimal

import net.selsania.korona.pos.next.model.app.message.PosTransaction

internal data class Cash(
    val description: String,
    val amount: BigDecimal,
    val imagePath: String,
    val denominationType: PosTransaction.Currency.Denomination.DenominationType
)
