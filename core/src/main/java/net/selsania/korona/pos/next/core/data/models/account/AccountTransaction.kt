/*
 * Models one booking of an amount onto a referenced account and converts it between the API v3
 * transport form, the receipt calculation model and the printer model. The companion holds the API
 * v3 conversion in both directions, and the instance toApiv3 delegates to it. isModifiable and
 * toPrinter both look up the referenced account through PosNext, so their results depend on that
 * account being resolvable. When the account cannot be resolved, isModifiable returns false and
 * toPrinter prints the type as UNKNOWN.
 */
package net.selsania.korona.pos.next.core.data.models.account

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.AccountDao
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import cloud.apiv3.model.Account as ApiV3Account
import cloud.apiv3.model.AccountTransaction as ApiV3AccountTransaction
import cloud.apiv3.model.ModelReference as ApiV3ModelReference
import net.selsania.korona.pos.calculations.core.receipt.AccountTransaction as InternalAccountTransaction
import net.selsania.korona.pos.calculations.core.receipt.createAccountTransaction
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ExternalProducer
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToPrinterConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIdOrNull
import net.selsania.korona.pos.next.core.utils.extensions.isNegative
import net.selsania.korona.pos.next.core.utils.extensions.isPositive
import net.selsania.korona.pos.next.core.utils.extensions.resolveByIdOrNull
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.receipt.AccountTransaction as NextAccountTransaction
import net.selsania.korona.pos.next.print.next.models.receipt.AccountTransactionType

/**
 * Serializable transaction whose id is local. fromApiv3 creates a fresh random id, and toApiv3
 * does not send the id.
 */
@Serializable
data class AccountTransaction(
    val account: ModelReference,
    @Serializable(BigDecimalSerializer::class) val amount: BigDecimal,
    @Serializable(OffsetDateTimeSerializer::class) val bookingTime: OffsetDateTime?,
    val temporaryExternalReferences: Map<String, String> = emptyMap(),
    val externalReferences: Map<String, String> = emptyMap(),
    val infoTexts: List<InfoText> = emptyList(),
    val serialNumbers: List<String> = emptyList(),
    val producers: List<ExternalProducer> = emptyList(),
    val description: String = "",
    @Serializable(UUIDSerializer::class) override val id: UUID,
) : IdModel, ToApiv3Convertable<ApiV3AccountTransaction>,
    ToPrinterConvertable<NextAccountTransaction>,
    ToCalculationsConvertable<InternalAccountTransaction> {

    /**
     * Delegates to the companion converter so both conversion paths share one mapping.
     */
    override fun toApiv3(): ApiV3AccountTransaction = AccountTransaction.toApiv3(this)

    /**
     * The display name is the transaction's own description, which can be empty.
     */
    override fun withName(): String = description

    /**
     * Allowed only when the account resolves and the amount's sign matches its type: positive for
     * DEPOSIT and negative for WITHDRAWAL. An unresolved account makes the let yield null, and
     * comparing with == true turns that into false.
     */
    fun isModifiable(posNext: PosNext): Boolean {
        return posNext.fromReferenceIdOrNull(account.id, Account)?.let {
            when (it.type) {
                Account.Type.DEPOSIT -> amount.isPositive()
                Account.Type.WITHDRAWAL -> amount.isNegative()
            }
        } == true
    }

    /**
     * The calculation model is built from this transaction plus its amount.
     */
    override suspend fun toCalculations(posNext: PosNext): InternalAccountTransaction =
        createAccountTransaction(this, amount)

    /**
     * The account is looked up in the API v3 store through AccountDao, which is a different lookup
     * from the one isModifiable uses.
     */
    override fun toPrinter(posNext: PosNext): NextAccountTransaction {
        val account = posNext.resolveByIdOrNull<ApiV3Account>(this.account.id, AccountDao)
        // The printed description is the resolved account's name, not this transaction's
        // description, and it falls back to an empty string when the account is missing.
        return NextAccountTransaction(
            amount = amount,
            type = when (account?.type?.knownValue) {
                // knownValue maps the enum, so a missing account, a missing type or an
                // unrecognised type all fall to UNKNOWN.
                ApiV3Account.TypeEnum.DEPOSIT -> AccountTransactionType.DEPOSIT
                ApiV3Account.TypeEnum.WITHDRAWAL -> AccountTransactionType.WITHDRAWAL
                else -> AccountTransactionType.UNKNOWN
            },
            infoTexts = infoTexts.map { it.toPrinter(posNext) },
            serialNumbers = serialNumbers,
            description = account?.name ?: "",
        )
    }

    /**
     * Converts between this model and the API v3 AccountTransaction.
     */
    companion object : Apiv3Converter<AccountTransaction, ApiV3AccountTransaction> {

        /**
         * A missing account or amount throws NextException with GENERAL_ERROR, while every other
         * absent field gets an empty default. Each call assigns a new random id, so converting the
         * same input twice yields two unequal objects. temporaryExternalReferences and producers
         * keep their empty defaults.
         */
        override fun fromApiv3(
            input: ApiV3AccountTransaction,
            posNext: PosNext,
            useFallback: Boolean,
        ): AccountTransaction = AccountTransaction(
            account = (input.account ?: throw NextException(
                "No value was present for type ${ApiV3ModelReference::class.simpleName}.",
                MessageKey.GENERAL_ERROR,
            )).let {
                // Converts the nested reference after the null check above has ensured it exists.
                ModelReference.fromApiv3(it, posNext)
            },
            amount = input.amount ?: throw NextException(
                "No value was present for type ${BigDecimal::class.simpleName}.",
                MessageKey.GENERAL_ERROR,
            ),
            bookingTime = input.bookingTime,
            externalReferences = input.externalReferences ?: emptyMap(),
            infoTexts = input.infoTexts?.map { InfoText(text = it) } ?: emptyList(),
            serialNumbers = input.serialNumbers?.toList() ?: emptyList(),
            id = UUID.randomUUID(),
            description = input.description ?: "",
        )

        /**
         * Drops the id, temporaryExternalReferences and producers, and truncates bookingTime.
         * Turning serialNumbers into a set removes duplicates: ["A","A"] goes out as {"A"} and
         * comes back through fromApiv3 as ["A"].
         */
        override fun toApiv3(input: AccountTransaction): ApiV3AccountTransaction = ApiV3AccountTransaction(
            account = input.account.toApiv3(),
            amount = input.amount,
            bookingTime = input.bookingTime?.truncateForStudio(),
            description = input.description,
            externalReferences = input.externalReferences,
            infoTexts = input.infoTexts.map { it.text },
            serialNumbers = input.serialNumbers.toSet(),
        )
    }
}
