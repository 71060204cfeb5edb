/*
 * Identifies a currency by number, optional name and symbol, implementing Reference; being a data
 * class, equality compares all three.
 */
package net.selsania.korona.pos.payment.misc

data class CurrencyReference(
    override val number: String,
    override val name: String? = null,
    val symbol: String
) : Reference
