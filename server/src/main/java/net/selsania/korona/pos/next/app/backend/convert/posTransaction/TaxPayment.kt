/*
 * Converts a core tax payment into its PosTransaction message form. It copies amount, tax rate and
 * the included flag, and reduces the salesTax object to an Identifier holding only its id, name
 * and number.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.core.data.models.tax.TaxPayment
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosTransaction

fun TaxPayment.toPosTransactionTaxPayment(): PosTransaction.TaxPayment {
    return PosTransaction.TaxPayment(
        amount = amount.toKotlinBigDecimal(),
        included = included,
        salesTaxReference = Identifier(
            id = salesTax.id.toKotlinUUID(),
            name = salesTax.name,
            number = salesTax.number
        ),
        taxRate = taxRate.toKotlinBigDecimal()
    )
}
