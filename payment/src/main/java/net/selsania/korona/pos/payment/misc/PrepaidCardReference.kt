/*
 * Immutable Reference pairing a prepaid card number with an optional name.
 */
package net.selsania.korona.pos.payment.misc

data class PrepaidCardReference(override val number: String, override val name: String?) : Reference
