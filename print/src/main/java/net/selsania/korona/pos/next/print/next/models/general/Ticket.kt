/*
 * Holds the data for printing one ticket: one receipt position, its creation time, and an optional
 * customer, number and validity window.
 */
package net.selsania.korona.pos.next.print.next.models.general

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.print.next.models.receipt.Position

/**
 * SerialName fixes this type's serialized name as "Ticket", which kotlinx.serialization uses to
 * tell it apart when a PrintObject is serialized polymorphically.
 */
@Serializable
@SerialName("Ticket")
data class Ticket(
    val customer: Customer?,
    val creationTime: String,
    val validTo: String?,
    val validFrom: String?,
    val ticketNumber: String?,
    val position: Position
) : PrintObject
