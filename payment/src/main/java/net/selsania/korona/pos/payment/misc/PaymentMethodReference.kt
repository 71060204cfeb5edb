/*
 * Immutable Reference pairing a payment method number with an optional name.
 */
package net.selsania.korona.pos.payment.misc

data class PaymentMethodReference(override val number: String, override val name: String?) : Reference
