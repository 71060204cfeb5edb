/*
 * Bundles six caller-supplied text strings into one immutable value that is passed around as a
 * single parameter.
 */
package net.selsania.korona.pos.next.shared.components.receipt

data class DiscountDialogTranslations(
    val absoluteDiscount: String,
    val relativeDiscount: String,
    val value: String,
    val confirm: String,
    val removeDiscount: String,
    val clear: String,
)
