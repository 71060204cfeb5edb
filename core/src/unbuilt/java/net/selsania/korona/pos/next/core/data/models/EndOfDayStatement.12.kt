/*
 * Holds an end-of-day statement with gross and cash totals, plus a nested summary of voucher
 * transactions, and maps these models to and from the cloud.apiv3 API models. Both totals and the
 * voucher amounts and counts are BigDecimal values, serialized through BigDecimalSerializer. The
 * VoucherSummary companion holds the two-way mapping, and the instance toApiv3 calls into it, so
 * both directions share one set of rules.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.BigDecimalSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import java.math.BigDecimal

/**
 * Both totals need BigDecimalSerializer because kotlinx.serialization has no built-in serializer
 * for BigDecimal.
 */
@Serializable
@SerialName("EndOfDayStatement")
data class EndOfDayStatement(
    @SerialName("totalGrossAmount")
    @Serializable(with = BigDecimalSerializer::class)
    val totalGrossAmount: BigDecimal,
    @SerialName("totalCashAmount")
    @Serializable(with = BigDecimalSerializer::class)
    val totalCashAmount: BigDecimal,

) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement>, PrinterDevice.Printable {

    @Serializable
    data class EndOfDayStatementSummary (
        @SerialName("voucher")
        val voucher: List<VoucherSummary>,

        ): ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatementSummary> {

        /**
         * The transaction count is a BigDecimal, the same type as the API's transactions field, so
         * it passes through without conversion.
         */
        @Serializable
        data class VoucherSummary (
            @Serializable(with = BigDecimalSerializer::class)
            val amount: BigDecimal,
            @Serializable(with = BigDecimalSerializer::class)
            val transactionCount: BigDecimal,
            val transactionType: VoucherTransaction.Type,
            val voucherConfiguration: ModelReference? = null

        ): ToApiv3Convertable<cloud.apiv3.model.VoucherSummary> {

            companion object : Apiv3Converter<VoucherSummary, cloud.apiv3.model.VoucherSummary> {
                /**
                 * A missing amount or transactions value becomes zero, so an API summary with a
                 * null amount yields amount 0. The voucher configuration reference is resolved
                 * through ModelReference.fromApiv3OrNull with the given posNext.
                 */
                override fun fromApiv3(
                    input: cloud.apiv3.model.VoucherSummary, posNext: PosNext, useFallback: Boolean
                ): VoucherSummary {
                    return VoucherSummary(
                        amount = input.amount ?: BigDecimal.ZERO,
                        transactionCount = input.transactions ?: BigDecimal.ZERO,
                        transactionType = input.transactionType?.knownValue.let {
                            // When no known transaction type is present, including when
                            // transactionType itself is null, the summary defaults to CREDIT.
                            when (it) {
                                null -> VoucherTransaction.Type.CREDIT
                                cloud.apiv3.model.VoucherSummary.TransactionTypeEnum.CREDIT -> VoucherTransaction.Type.CREDIT
                                cloud.apiv3.model.VoucherSummary.TransactionTypeEnum.DEBIT -> VoucherTransaction.Type.DEBIT
                            }
                        },
                        voucherConfiguration = ModelReference.fromApiv3OrNull(input.voucherConfiguration, posNext)
                    )
                }

                /**
                 * Amount and count are copied as they are, and the voucher configuration is
                 * converted only when it is set; otherwise it stays null.
                 */
                override fun toApiv3(input: VoucherSummary): cloud.apiv3.model.VoucherSummary {
                    return cloud.apiv3.model.VoucherSummary(
                        amount = input.amount,
                        transactionType = input.transactionType.let {
                            when (it) {
                                VoucherTransaction.Type.CREDIT -> cloud.apiv3.model.VoucherSummary.TransactionTypeEnum.CREDIT
                                VoucherTransaction.Type.DEBIT -> cloud.apiv3.model.VoucherSummary.TransactionTypeEnum.DEBIT
                            }
                        }.let {
                            // The API model expects the transaction type as an EnumWrapper, built
                            // here from the constant's name, a one-element array holding that
                            // constant, and the enum class.
                            EnumWrapper(it.name, arrayOf(it), cloud.apiv3.model.VoucherSummary.TransactionTypeEnum::class)
                        },
                        transactions = input.transactionCount,
                        voucherConfiguration = input.voucherConfiguration?.toApiv3()
                    )
                }
            }

            override fun toApiv3(): cloud.apiv3.model.VoucherSummary = toApiv3(this)

        }

    }


}
