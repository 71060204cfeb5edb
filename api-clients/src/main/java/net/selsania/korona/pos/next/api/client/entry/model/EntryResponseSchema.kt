/*
 * Serializable response model carrying optional ticket and ticket entry references plus an
 * optional validToMax instant.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so missing keys still decode.
 */
@Serializable
@SerialName("EntryResponse")
data class EntryResponseSchema(
  val ticket: ModelReferenceSchema? = null,
  val ticketEntry: ModelReferenceSchema? = null,
  val validToMax: Instant? = null,
)
