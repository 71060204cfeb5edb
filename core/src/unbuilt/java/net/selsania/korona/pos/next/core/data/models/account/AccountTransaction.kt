/*
 * Represents one account booking on a receipt and converts it to the cloud API, printer and
 * calculation models. fromApiv3 builds it from API data and fails when the account or amount is
 * missing, while toApiv3 converts it back. isModifiable and toPrinter both look up the referenced
 * account inside posNext.whenContains through resolveAccountRevision. That helper reads the
 * Account cache in posNext.objectsToCache, falls back to the dao on a miss, and stores what it
 * loads so later lookups of the same id skip the database.
 */
package net.selsania.korona.pos.next.core.data.models.account

import cloud.apiv3.model.WithRevision
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.AccountDao
import cloud.apiv3.store.dao.DocumentDao

import com.sksamuel.aedile.core.Cache

import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.pos.calculations.core.receipt.AccountTransaction as Calculations_AccountTransaction
import net.selsania.korona.pos.calculations.core.receipt.createAccountTransaction
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToPrinterConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.isNegative
import net.selsania.korona.pos.next.core.utils.extensions.isPositive
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.receipt.AccountTransactionType

/**
 * Amount, booking time and id are serialized with the cloud API serializers for BigDecimal,
 * OffsetDateTime and UUID.
 */
@Serializable
data class AccountTransaction(
    val account: ModelReference,
    @Serializable(with = BigDecimalSerializer::class)
    val amount: BigDecimal,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val bookingTime: OffsetDateTime?,
    val temporaryExternalReferences: Map<String, String> = mapOf(),
    val externalReferences: Map<String, String> = mapOf(),
    val infoTexts: List<InfoText> = listOf(),
    val serialNumbers: List<String> = listOf(),
    val producer: Producer? = null,
    val description: String = "",
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID
) : IdModel,
    ToApiv3Convertable<cloud.apiv3.model.AccountTransaction>,
    ToPrinterConvertable<net.selsania.korona.pos.next.print.next.models.receipt.AccountTransaction>,
    ToCalculationsConvertable<Calculations_AccountTransaction> {
    /**
     * Delegates to the companion so both conversion directions live in one converter.
     */
    override fun toApiv3() = AccountTransaction.toApiv3(this)
    /**
     * Returns the description, which is empty when the API data had none.
     */
    override fun withName() = description

    /**
     * A transaction is modifiable only when its sign matches the account type: a deposit account
     * with amount 5 gives true and with -5 gives false. It also gives false when the reference has
     * no id or no account is found.
     */
    fun isModifiable(posNext: PosNext): Boolean {
        // The Account companion supplies both the dao used for loading and the converter from the
        // API account to the core Account.
        val referenceConverter = Account
        val dao = referenceConverter.dao
        // The lookup result is cast to the API Account because resolveAccountRevision returns only
        // WithRevision.
        val revision = account.id?.let { id ->
            posNext.whenContains(cloud.apiv3.model.Account::class) { resolveAccountRevision(posNext, id, dao) }
        } as cloud.apiv3.model.Account?
        val account = revision?.let { referenceConverter.apiConverter(it, posNext, false) } as Account?
        return if (account != null) {
            when (account.type) {
                Account.Type.DEPOSIT -> amount.isPositive
                Account.Type.WITHDRAWAL -> amount.isNegative
            }
        } else {
            // Covers a missing account id and an account that could not be resolved.
            false
        }
    }

    /**
     * Only the amount reaches the calculations model; the account, texts and serial numbers play
     * no part there.
     */
    override suspend fun toCalculations(
        posNext: PosNext,
    ) = createAccountTransaction(amount)

    /**
     * Builds the printer model from the resolved account's type and name.
     */
    override fun toPrinter(
        posNext: PosNext,
    ): net.selsania.korona.pos.next.print.next.models.receipt.AccountTransaction {
        // Loads through AccountDao directly rather than through Account.dao as isModifiable does.
        val account = this.account.id?.let { id ->
            posNext.whenContains(cloud.apiv3.model.Account::class) { resolveAccountRevision(posNext, id, AccountDao) }
        } as cloud.apiv3.model.Account?
        return net.selsania.korona.pos.next.print.next.models.receipt.AccountTransaction(
            amount = amount,
            type = when (account?.type?.knownValue) {
                // An account that is missing, or has a type other than these two, prints as
                // UNKNOWN with an empty name.
                cloud.apiv3.model.Account.TypeEnum.DEPOSIT -> AccountTransactionType.DEPOSIT
                cloud.apiv3.model.Account.TypeEnum.WITHDRAWAL -> AccountTransactionType.WITHDRAWAL
                else -> AccountTransactionType.UNKNOWN
            },
            infoTexts = infoTexts.map { it.toPrinter(posNext) },
            serialNumbers = serialNumbers,
            name = account?.name ?: "",
        )
    }

    companion object : Apiv3Converter<AccountTransaction, cloud.apiv3.model.AccountTransaction> {
        /**
         * Each call assigns a new random id, so converting the same API transaction twice yields
         * two models with different ids. Collections and the description fall back to empty
         * values. Info texts are wrapped as InfoText from their plain strings.
         */
        override fun fromApiv3(input: cloud.apiv3.model.AccountTransaction, posNext: PosNext, useFallback: Boolean) =
            AccountTransaction(
                account = ModelReference.fromApiv3(
                    input.account ?: throw NextException(
                        "No value was present for type ${cloud.apiv3.model.ModelReference::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ),
                    posNext
                ),
                amount = input.amount ?: throw NextException(
                    "No value was present for type ${BigDecimal::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                bookingTime = input.bookingTime,
                externalReferences = input.externalReferences.orEmpty(),
                infoTexts = input.infoTexts.orEmpty().map { text -> InfoText(text = text) },
                serialNumbers = input.serialNumbers.orEmpty().toList(),
                description = input.description.orEmpty(),
                id = UUID.randomUUID()
            )

        /**
         * The id is not sent. The booking time is passed through truncateForStudio. Info texts are
         * reduced to their text. Serial numbers become a set, so the list A, A, B is sent as A and
         * B.
         */
        override fun toApiv3(input: AccountTransaction) =
            cloud.apiv3.model.AccountTransaction(
                account = input.account.toApiv3(),
                amount = input.amount,
                bookingTime = input.bookingTime?.truncateForStudio(),
                externalReferences = input.externalReferences,
                infoTexts = input.infoTexts.map { it.text },
                serialNumbers = input.serialNumbers.toSet(),
                description = input.description,
            )
    }
}

// Takes the account from the PosNext object cache if present, otherwise loads it from the dao and caches the result.
private fun resolveAccountRevision(posNext: PosNext, id: UUID, dao: DocumentDao<*>): WithRevision? {
    // Any cached value that is not an API Account counts as a miss.
    val cached = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Account::class)) {
        @Suppress("UNCHECKED_CAST")
        (posNext.objectsToCache[cloud.apiv3.model.Account::class] as Cache<UUID, WithRevision>?)
            ?.getOrNull(id) as? cloud.apiv3.model.Account
    } else {
        null
    }
    return cached ?: run {
        // On a miss, the account is read from the master data database through the given dao.
        val computed = dao.getById(id, posNext.masterDataDatabase) as WithRevision?
        if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Account::class)) {
            @Suppress("UNCHECKED_CAST")
            val storedCache = posNext.objectsToCache[cloud.apiv3.model.Account::class] as Cache<UUID, WithRevision>?
            if (storedCache != null && computed != null) {
                // Only non-null results are stored, so ids the dao does not find are queried again
                // on every call.
                storedCache.put(id, computed)
            }
        }
        // This is null when the dao has no entry for the id.
        computed
    }
}
