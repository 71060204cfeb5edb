/*
 * Models an end-of-day statement and converts it to and from the apiv3 cloud model of the same
 * name. The companion converters are the only bridge between the two forms. Inbound, missing
 * optional values become defaults, but a missing id is an error. Outbound, the values are copied
 * back and finishTime is truncated. The nested summary follows the same pattern for its three
 * sets, handing each element to that element type's own converter.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * The fixed serial name keeps the serialized type name stable even if the Kotlin class is renamed
 * or moved.
 */
@Serializable
@SerialName("EndOfDayStatement")
data class EndOfDayStatement(

    val active: Boolean,

    @Serializable(with = OffsetDateTimeSerializer::class)
    val finishTime: OffsetDateTime? = null,

    @Serializable(with = UUIDSerializer::class)
    val id: UUID,

    val receiptCount: Long,

    val revision: Long,

    val successfullyChecked: Boolean,

    val summaries: EndOfDayStatementSummary? = null,

    val zCount: Long
) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement>, PrinterDevice.Printable {

    companion object : Apiv3Converter<EndOfDayStatement, cloud.apiv3.model.EndOfDayStatement> {

        /**
         * Null booleans become false and null counters become 0, so an input with receiptCount
         * null and active null yields receiptCount 0 and active false. A missing summaries value
         * becomes an empty summary rather than null. A missing id throws NextException with
         * GENERAL_ERROR. useFallback is not read.
         */
        override fun fromApiv3(
            input: cloud.apiv3.model.EndOfDayStatement,
            posNext: PosNext,
            useFallback: Boolean
        ): EndOfDayStatement =
            EndOfDayStatement(
                active = input.active == true,
                finishTime = input.finishTime,
                id = input.id ?: throw NextException(
                    "No value was present for type " + UUID::class.simpleName + ".",
                    MessageKey.GENERAL_ERROR
                ),
                receiptCount = input.receiptCount ?: 0L,
                revision = input.revision ?: 0L,
                successfullyChecked = input.successfullyChecked == true,
                summaries = input.summaries?.let { EndOfDayStatementSummary.fromApiv3(it, posNext) } ?: EndOfDayStatementSummary(),
                zCount = input.zCount ?: 0L
            )

        /**
         * finishTime goes through truncateForStudio before export. A null summaries value stays
         * null here.
         */
        override fun toApiv3(input: EndOfDayStatement): cloud.apiv3.model.EndOfDayStatement =
            cloud.apiv3.model.EndOfDayStatement(
                active = input.active,
                finishTime = input.finishTime?.truncateForStudio(),
                id = input.id,
                receiptCount = input.receiptCount,
                revision = input.revision,
                successfullyChecked = input.successfullyChecked,
                summaries = input.summaries?.toApiv3(),
                zCount = input.zCount
            )
    }

    /**
     * The sets are private, so only the companion converters read them. As in any Set, equal
     * elements collapse into one entry.
     */
    @Serializable
    class EndOfDayStatementSummary(
        private val accounts: Set<AccountSummary> = setOf(),
        private val cashiers: Set<CashierSummary> = setOf(),
        private val commodityGroups: Set<CommodityGroupSummary> = setOf()
    ) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatementSummary> {

        companion object : Apiv3Converter<EndOfDayStatementSummary, cloud.apiv3.model.EndOfDayStatementSummary> {

            /**
             * Each list is converted element by element and then turned into a set, and a null
             * list gives an empty set. Only posNext is passed on to the element converters;
             * useFallback is not.
             */
            override fun fromApiv3(
                input: cloud.apiv3.model.EndOfDayStatementSummary,
                posNext: PosNext,
                useFallback: Boolean
            ): EndOfDayStatementSummary =
                EndOfDayStatementSummary(
                    accounts = input.accounts?.map { AccountSummary.fromApiv3(it, posNext) }?.toSet() ?: setOf(),
                    cashiers = input.cashiers?.map { CashierSummary.fromApiv3(it, posNext) }?.toSet() ?: setOf(),
                    commodityGroups = input.commodityGroups?.map { CommodityGroupSummary.fromApiv3(it, posNext) }?.toSet() ?: setOf()
                )

            /**
             * Every set is exported, even an empty one, so the apiv3 summary always gets three
             * non-null collections.
             */
            override fun toApiv3(input: EndOfDayStatementSummary): cloud.apiv3.model.EndOfDayStatementSummary =
                cloud.apiv3.model.EndOfDayStatementSummary(
                    accounts = input.accounts.map { it.toApiv3() }.toSet(),
                    cashiers = input.cashiers.map { it.toApiv3() }.toSet(),
                    commodityGroups = input.commodityGroups.map { it.toApiv3() }.toSet()
                )
        }
    }
}
