/*
 * Holds a receipt's optional gross and net amounts under a UUID id, and maps them to and from the
 * cloud.apiv3 ReceiptRevenue model. The instance toApiv3 hands off to the companion converter,
 * which owns the field mapping in both directions.
 */
package net.selsania.korona.pos.next.core.data.models.receipt

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable

@Serializable
data class ReceiptRevenue(
    @Serializable(with = BigDecimalSerializer::class)
    val gross: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    val net: BigDecimal? = null,

    @Serializable(with = UUIDSerializer::class)
    override val id: UUID
) : IdModel, ToApiv3Convertable<cloud.apiv3.model.ReceiptRevenue> {

    /**
     * Calls the companion's toApiv3 with this instance, so mapping changes belong there.
     */
    override fun toApiv3(): cloud.apiv3.model.ReceiptRevenue = toApiv3(this)

    companion object : Apiv3Converter<ReceiptRevenue, cloud.apiv3.model.ReceiptRevenue> {
        override fun fromApiv3(
            input: cloud.apiv3.model.ReceiptRevenue,
            posNext: PosNext,
            useFallback: Boolean
        ): ReceiptRevenue {
            return ReceiptRevenue(
                gross = input.gross,
                net = input.net,
                id = UUID.randomUUID(),
            )
        }

        // Only gross and net are copied; the id is not sent, and null amounts stay null.
        override fun toApiv3(input: ReceiptRevenue): cloud.apiv3.model.ReceiptRevenue {
            return cloud.apiv3.model.ReceiptRevenue(
                gross = input.gross,
                net = input.net,
            )
        }
    }
}
