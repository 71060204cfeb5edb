package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serial name stays TicketPersonalization if the class is renamed; all fields default to null, so
 * an empty object decodes.
 */
@Serializable
@SerialName("TicketPersonalization")
data class TicketPersonalizationSchema(
    /**
     * Nummer des Kunde der dieser Vorgang zugeordnet werden soll.
     *
     * Optionales Feld.
     */
    val customerNumber: String? = null,
    /**
     * Vorname des Kunden der dieser Vorgang zugeordnet werden soll.
     *
     * Optionales Feld.
     */
    val firstname: String? = null,
    /**
     * Nachname des Kunden der dieser Vorgang zugeordnet werden soll.
     *
     * Optionales Feld.
     */
    val lastname: String? = null,
)
