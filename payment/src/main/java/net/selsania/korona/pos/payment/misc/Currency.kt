/*
 * Holds a currency identified only by its code string, with no behavior.
 */
package net.selsania.korona.pos.payment.misc

class Currency(
    val currencyCode: String
)
