/*
 * Sealed contract for references: a required number and an optional name.
 */
package net.selsania.korona.pos.payment.misc

sealed interface Reference {
    val number: String
    val name: String?
}
