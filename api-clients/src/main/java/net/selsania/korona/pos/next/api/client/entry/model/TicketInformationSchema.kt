/*
 * Holds ticket data as a serializable record; each field is nullable and defaults to null, so any
 * subset can be decoded, and ticketValue goes through a custom BigDecimal serializer.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * The serializer names this type "TicketInformation", not the class name.
 */
@Serializable
@SerialName(value = "TicketInformation")
data class TicketInformationSchema(
    val countStatistically: Boolean? = null,
    val entrySignal: String? = null,
    val productNumber: String? = null,
    val receiptNumber: String? = null,
    val tag: String? = null,
    @Serializable(with = KotlinBigDecimalSerializer::class)
    val ticketValue: com.ionspin.kotlin.bignum.decimal.BigDecimal? = null,
)
