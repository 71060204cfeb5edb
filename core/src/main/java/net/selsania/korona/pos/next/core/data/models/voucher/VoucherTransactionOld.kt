/*
 * Holds a serializable voucher transaction record and converts it in both directions to and from
 * the apiv3 model of the same name. Incoming apiv3 objects pass through the companion's fromApiv3,
 * which maps the nested references and the transaction type and assigns a fresh id. Outgoing
 * records go through the companion's toApiv3, which the instance method calls and which does not
 * send the id. The nested TransactionType enum has its own converter pair, and its instance
 * toApiv3 wraps the apiv3 constant in an EnumWrapper.
 */
package net.selsania.korona.pos.next.core.data.models.voucher

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio

/**
 * Only transactionType and id are required; every other field defaults to null or an empty map.
 * temporaryExternalReferences is not filled by fromApiv3 and not sent by toApiv3, so it exists
 * only on this side and in its own serialized form.
 */
@Serializable
data class VoucherTransactionOld(
    @Serializable(with = BigDecimalSerializer::class)
    val amount: BigDecimal? = null,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val bookingTime: OffsetDateTime? = null,
    val cashier: ModelReference? = null,
    val comment: String? = null,
    val temporaryExternalReferences: Map<String, String> = emptyMap(),
    val externalReferences: Map<String, String> = emptyMap(),
    @Serializable(with = BigDecimalSerializer::class)
    val price: BigDecimal? = null,
    val transactionType: TransactionType,
    val user: ModelReference? = null,
    val voided: Boolean? = null,
    val voucher: ModelReference? = null,
    val voucherConfiguration: ModelReference? = null,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
) : IdModel, ToApiv3Convertable<cloud.apiv3.model.VoucherTransactionOld> {
    companion object : Apiv3Converter<VoucherTransactionOld, cloud.apiv3.model.VoucherTransactionOld> {
        override fun fromApiv3(
            input: cloud.apiv3.model.VoucherTransactionOld,
            posNext: PosNext,
            useFallback: Boolean
        ): VoucherTransactionOld =
            with(input) {
                // Each call draws a new random UUID, so converting the same apiv3 object twice
                // gives two records that are not equal. A missing transactionType falls back to
                // DEBIT, and a null externalReferences map becomes an empty one.
                VoucherTransactionOld(
                    amount = amount,
                    bookingTime = bookingTime,
                    cashier = cashier?.let { ModelReference.fromApiv3(it, posNext) },
                    comment = comment,
                    externalReferences = externalReferences.orEmpty(),
                    price = price,
                    transactionType = transactionType?.let { TransactionType.fromApiv3(it, posNext) } ?: TransactionType.DEBIT,
                    user = user?.let { ModelReference.fromApiv3(it, posNext) },
                    voided = voided,
                    voucher = voucher?.let { ModelReference.fromApiv3(it, posNext) },
                    voucherConfiguration = voucherConfiguration?.let { ModelReference.fromApiv3(it, posNext) },
                    id = UUID.randomUUID()
                )
            }

        /**
         * An empty externalReferences map is sent as null, which mirrors orEmpty in fromApiv3, so
         * a null map on the apiv3 side comes back as null. bookingTime is passed through
         * truncateForStudio before it is sent.
         */
        override fun toApiv3(input: VoucherTransactionOld): cloud.apiv3.model.VoucherTransactionOld = with(input) {
            cloud.apiv3.model.VoucherTransactionOld(
                amount = amount,
                bookingTime = bookingTime?.truncateForStudio(),
                cashier = cashier?.toApiv3(),
                comment = comment,
                externalReferences = externalReferences.ifEmpty { null },
                price = price,
                transactionType = transactionType.toApiv3(),
                user = user?.toApiv3(),
                voided = voided,
                voucher = voucher?.toApiv3(),
                voucherConfiguration = voucherConfiguration?.toApiv3()
            )
        }
    }

    /**
     * Delegates to the companion, so both conversion paths give the same output.
     */
    override fun toApiv3(): cloud.apiv3.model.VoucherTransactionOld = VoucherTransactionOld.toApiv3(this)

    enum class TransactionType : ToApiv3EnumConvertable<cloud.apiv3.model.VoucherTransactionOld.TransactionTypeEnum> {
        CREDIT,
        DEBIT;

        companion object : Apiv3EnumConverter<TransactionType, cloud.apiv3.model.VoucherTransactionOld.TransactionTypeEnum>() {
            override fun fromApiv3(
                input: cloud.apiv3.model.VoucherTransactionOld.TransactionTypeEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): TransactionType = when (input) {
                // The when is exhaustive with no else branch, so a constant added on either side
                // stops compilation until it is mapped here.
                cloud.apiv3.model.VoucherTransactionOld.TransactionTypeEnum.DEBIT -> DEBIT
                cloud.apiv3.model.VoucherTransactionOld.TransactionTypeEnum.CREDIT -> CREDIT
            }

            override fun toApiv3(input: TransactionType): cloud.apiv3.model.VoucherTransactionOld.TransactionTypeEnum =
                when (input) {
                    // This when is also exhaustive, so a new local constant must be given an apiv3
                    // counterpart here.
                    DEBIT -> cloud.apiv3.model.VoucherTransactionOld.TransactionTypeEnum.DEBIT
                    CREDIT -> cloud.apiv3.model.VoucherTransactionOld.TransactionTypeEnum.CREDIT
                }

            /**
             * Builds the wrapper from the constant's name, a one-element array holding that
             * constant, and the apiv3 enum class.
             */
            override fun toApiv3Enum(input: TransactionType): EnumWrapper<cloud.apiv3.model.VoucherTransactionOld.TransactionTypeEnum> {
                val value = toApiv3(input)
                return EnumWrapper(
                    value.name,
                    arrayOf(value),
                    cloud.apiv3.model.VoucherTransactionOld.TransactionTypeEnum::class
                )
            }
        }

        // Lets callers wrap a constant directly, for example DEBIT.toApiv3() gives a wrapper named
        // DEBIT.
        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.VoucherTransactionOld.TransactionTypeEnum> = toApiv3Enum(this)
    }
}
