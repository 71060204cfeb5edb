/*
 * Holds one end-of-day statement for a cashpoint as a serializable record. It carries references
 * to the business, org unit and cashpoint, a summary of totals, a transmission log message and a
 * creation time. The summary nests per-cashier summaries, and each cashier summary is built from
 * amount/count blocks for cancelled items, cancelled receipts, receipts, returns and voided
 * receipts. For the two innermost levels, conversion to and from the API model lives in companion
 * converters, and the instance toApiv3 methods forward to them. Converting a cashier summary
 * converts each present block and the cashier reference in turn.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.BigDecimalSerializer
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name fixes the type name that kotlinx.serialization writes for this class, so it does
 * not change if the class moves to another package.
 */
@Serializable
@SerialName(value = "EndOfDayStatement")
class EndOfDayStatement
/**
 * When no uid is passed, a random UUID string is used, so two statements built without one get
 * different ids. currentRev, batchId and integrationReference have defaults, but createdBy has
 * none and must be given, even if only as null.
 */
@OptIn(ExperimentalUuidApi::class)
constructor(
    override val uid: String = Uuid.random().toString(),
    val business: ModelReference?,
    val orgUnit: ModelReference?,
    val cashpoint: ModelReference?,
    val endOfDayStatementSummary: EndOfDayStatementSummary?,
    val transmissionLogMessage: String?,
    val createdAt: Instant?,
    override val currentRev: String? = null,
    override val batchId: String? = null,
    override val createdBy: String?,
    override val integrationReference: List<IntegrationReference> = emptyList()
) : AbstractModel<EndOfDayStatement>(), ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement>, PrinterDevice.Printable {

    // Every monetary and count total is a BigDecimal with an explicit BigDecimalSerializer, since
    // kotlinx.serialization has no built-in serializer for BigDecimal. All fields are nullable and
    // have no defaults, so a caller must pass each one, using null for totals that are not known.
    @Serializable
    class EndOfDayStatementSummary(
        val cashierSummaries: List<CashierSummary>?,

        @Serializable(with = BigDecimalSerializer::class)
        val cancelledItemsCountTotal: BigDecimal?,
        @Serializable(with = BigDecimalSerializer::class)
        val cancelledItemsTotal: BigDecimal?,

        @Serializable(with = BigDecimalSerializer::class)
        val cancelledReceiptTotal: BigDecimal?,
        @Serializable(with = BigDecimalSerializer::class)
        val cancelledReceiptCountTotal: BigDecimal?,

        @Serializable(with = BigDecimalSerializer::class)
        val paymentsTotal: BigDecimal?,

        @Serializable(with = BigDecimalSerializer::class)
        val posCountTotal: BigDecimal?,

        @Serializable(with = BigDecimalSerializer::class)
        val priceGroupTotal: BigDecimal?,

        @Serializable(with = BigDecimalSerializer::class)
        val receiptCountTotal: BigDecimal?,
        @Serializable(with = BigDecimalSerializer::class)
        val receiptTotal: BigDecimal?,

        @Serializable(with = BigDecimalSerializer::class)
        val returnCountTotal: BigDecimal?,
        @Serializable(with = BigDecimalSerializer::class)
        val returnTotal: BigDecimal?,

        @Serializable(with = BigDecimalSerializer::class)
        val voidedCountTotal: BigDecimal?,

        @Serializable(with = BigDecimalSerializer::class)
        val voidedReceiptTotal: BigDecimal?

    ) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatementSummary> {

        /**
         * Each of the five sections and the cashier reference may be null independently, so a
         * summary can report receipts while leaving returns absent.
         */
        @Serializable
        class CashierSummary(
            val cancelledItems: CashierSummaryAmountCountData?,
            val cancelledReceipts: CashierSummaryAmountCountData?,
            val cashier: ModelReference?,
            val receipts: CashierSummaryAmountCountData?,
            val returns: CashierSummaryAmountCountData?,
            val voidedReceipts: CashierSummaryAmountCountData?
        ) : ToApiv3Convertable<cloud.apiv3.model.CashierSummary> {
            /**
             * The instance method only forwards to the companion converter, so conversion logic
             * lives in one place.
             */
            override fun toApiv3() = Companion.toApiv3(this)

            /**
             * The companion is the single converter for this type, so both toApiv3 entry points
             * reach the same mapping.
             */
            companion object : Apiv3Converter<CashierSummary, cloud.apiv3.model.CashierSummary> {
                // Null sections pass through as null, so a round trip keeps "not reported"
                // distinct from a zero total.
                override fun toApiv3(input: CashierSummary) = input.run{
                    cloud.apiv3.model.CashierSummary(
                        cancelledItems = cancelledItems?.toApiv3(),
                        cancelledReceipts = cancelledReceipts?.toApiv3(),
                        cashier = cashier?.toApiv3(),
                        receipts = receipts?.toApiv3(),
                        returns = returns?.toApiv3(),
                        voidedReceipts = voidedReceipts?.toApiv3(),
                    )
                }
                // Each nested block that is absent in the API object stays null here rather than
                // being filled with an empty value. The cashier reference goes through
                // fromApiv3OrNull, so a null reference also gives null.
                override fun fromApiv3(input: cloud.apiv3.model.CashierSummary, posNext: PosNext, useFallback: Boolean) = input.run {
                    CashierSummary(
                        cancelledItems = cancelledItems?.let { CashierSummaryAmountCountData.fromApiv3(it, posNext) },
                        cancelledReceipts = cancelledReceipts?.let { CashierSummaryAmountCountData.fromApiv3(it, posNext) },
                        cashier = ModelReference.fromApiv3OrNull(cashier, posNext),
                        receipts = receipts?.let { CashierSummaryAmountCountData.fromApiv3(it, posNext) },
                        returns = returns?.let { CashierSummaryAmountCountData.fromApiv3(it, posNext) },
                        voidedReceipts = voidedReceipts?.let { CashierSummaryAmountCountData.fromApiv3(it, posNext) },
                    )
                }
            }

            /**
             * Because this is a data class, two blocks with equal amount and count compare equal.
             * The amount defaults to null, but count has no default, so
             * CashierSummaryAmountCountData(count = BigDecimal.ONE) has a null amount.
             */
            @Serializable
            data class CashierSummaryAmountCountData(
                @Serializable(with = BigDecimalSerializer::class)
                val amount: BigDecimal? = null,
                @Serializable(with = BigDecimalSerializer::class)
                val count: BigDecimal
            ) : ToApiv3Convertable<cloud.apiv3.model.CashierSummaryAmountCountData> {
                /**
                 * Like the cashier summary, this forwards to the companion, so the instance and
                 * the converter cannot diverge.
                 */
                override fun toApiv3() = Companion.toApiv3(this)

                companion object : Apiv3Converter<CashierSummaryAmountCountData, cloud.apiv3.model.CashierSummaryAmountCountData> {
                    // Both values are copied unchanged. Because the local count is non-null, an
                    // API object produced here always carries a count, while amount may still be
                    // null.
                    override fun toApiv3(input: CashierSummaryAmountCountData) = input.run {
                        cloud.apiv3.model.CashierSummaryAmountCountData(
                            amount = amount,
                            count= count
                        )
                    }

                    // A missing count becomes zero because the local count is non-null, while a
                    // missing amount stays null. For example, an input with amount 12.50 and no
                    // count yields amount 12.50 and count 0.
                    override fun fromApiv3(input: cloud.apiv3.model.CashierSummaryAmountCountData, posNext: PosNext, useFallback: Boolean) = input.run {
                        CashierSummaryAmountCountData(
                            amount = amount,
                            count = count ?: BigDecimal.ZERO
                        )
                    }
                }

            }
        }
    }
}
