/*
 * Defines the serializable end-of-day statement model for a point-of-sale register and converts
 * its summary part to and from the cloud apiv3 model classes. Each converting type pairs an
 * instance toApiv3 with a companion object that implements Apiv3Converter and holds the actual
 * mapping. Conversion runs from the statement's summary down into its per-tax entries. Incoming
 * data goes through the companion fromApiv3 methods, which need a PosNext context to resolve
 * references.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.InstantSerializer
import java.math.BigDecimal
import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice

/**
 * Serialized under the fixed name "EndOfDayStatement". Amounts use BigDecimalSerializer and
 * timestamps use InstantSerializer, so neither relies on default encoding.
 */
@Serializable
@SerialName("EndOfDayStatement")
class EndOfDayStatement(
    var posId: String,
    var businessTransactionId: String,
    var typeId: String,
    @Serializable(with = InstantSerializer::class)
    var createdAt: Instant,
    @Serializable(with = InstantSerializer::class)
    var updatedAt: Instant,

    var reference: String,
    var assets: List<FileReference>,
    var fromPrint: String,
    var toPrint: String,
    var date: String,
    var from: String,
    var to: String,
    @Serializable(with = BigDecimalSerializer::class)
    var totalNet: BigDecimal,
    @Serializable(with = BigDecimalSerializer::class)
    var totalTax: BigDecimal,
    @Serializable(with = BigDecimalSerializer::class)
    var totalGross: BigDecimal,
    var summary: EndOfDayStatementSummary,
) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement>, PrinterDevice.Printable
{

    // Groups the statement's tax breakdown as one TaxSummary per VAT percentage.
    @Serializable
    class EndOfDayStatementSummary(
        var vatPercentageSummaries: List<TaxSummary>,
    ) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatementSummary> {
        /**
         * Delegates to the companion so the mapping is defined in one place.
         */
        override fun toApiv3(): cloud.apiv3.model.EndOfDayStatementSummary {
            return EndOfDayStatementSummary.toApiv3(this)
        }

        companion object : Apiv3Converter<EndOfDayStatementSummary, cloud.apiv3.model.EndOfDayStatementSummary> {
            /**
             * A null list from the API becomes an empty list, so vatPercentageSummaries is never
             * null locally. Each entry is then converted with TaxSummary.fromApiv3 in its original
             * order.
             */
            override fun fromApiv3(
                input: cloud.apiv3.model.EndOfDayStatementSummary,
                posNext: PosNext,
                useFallback: Boolean
            ) = EndOfDayStatementSummary(
                (input.vatPercentageSummaries ?: emptyList()).map { TaxSummary.fromApiv3(it, posNext) }
            )

            /**
             * Maps every TaxSummary in order, through the companion converter.
             */
            override fun toApiv3(input: EndOfDayStatementSummary) =
                cloud.apiv3.model.EndOfDayStatementSummary(
                    input.vatPercentageSummaries.map(TaxSummary.Companion::toApiv3)
                )
        }

        /** Net and tax amounts for a single sales tax. */
        @Serializable
        data class TaxSummary(
            @Serializable(with = BigDecimalSerializer::class)
            val netAmount: BigDecimal? = null,
            val salesTax: ModelReference? = null,
            @Serializable(with = BigDecimalSerializer::class)
            val taxAmount: BigDecimal? = null,
        ): ToApiv3Convertable<cloud.apiv3.model.TaxSummary> {
            /**
             * Forwards to the companion converter below.
             */
            override fun toApiv3(): cloud.apiv3.model.TaxSummary {
                return Companion.toApiv3(this)
            }

            companion object : Apiv3Converter<TaxSummary, cloud.apiv3.model.TaxSummary> {
                /**
                 * The arguments are positional, so their order must match the apiv3 constructor. A
                 * null salesTax stays null through the safe call, and null amounts pass through
                 * unchanged.
                 */
                override fun toApiv3(input: TaxSummary) = cloud.apiv3.model.TaxSummary(
                    input.netAmount,
                    input.salesTax?.toApiv3(),
                    input.taxAmount
                )

                /**
                 * The sales tax reference is resolved with fromApiv3OrNull against posNext. Both
                 * amounts are copied as they are, including null.
                 */
                override fun fromApiv3(
                    input: cloud.apiv3.model.TaxSummary,
                    posNext: PosNext,
                    useFallback: Boolean
                ) = TaxSummary(
                    input.netAmount,
                    ModelReference.fromApiv3OrNull(input.salesTax, posNext),
                    input.taxAmount
                )
            }
        }
    }
}
