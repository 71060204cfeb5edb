/*
 * Holds an account as an immutable, serializable model and converts it to and from the apiv3
 * Account model. The companion handles both directions. Its toApiv3 copies fields and converts the
 * nested enums and references. Its fromApiv3 requires id, name, number and type and turns a
 * missing active into false, and toFallback builds an inactive account from a bare reference. The
 * two nested enums map to their API enums branch by branch and return EnumWrapper values when
 * converted outward. toAccountTransaction turns the account into a new AccountTransaction, looking
 * up the producer's production type in the PosNext cache first and the master data database
 * second.
 */
package net.selsania.korona.pos.next.core.data.models.account

import cloud.apiv3.model.ProductionType
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.AccountDao
import cloud.apiv3.store.dao.ProductionTypeDao
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.data.models.updateExternalProducerState
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Only active, type, id, number and name are required; every other property is nullable and
 * defaults to null, which is what lets toFallback leave them out. The id is written and read
 * through UUIDSerializer for kotlinx.serialization.
 */
@Serializable
data class Account(
    val active: Boolean,
    val cashJournalRelevant: Boolean? = null,
    val denominationInput: Boolean? = null,
    val exclusive: Boolean? = null,
    val fiscalExportBusinessCase: FiscalExportBusinessCase? = null,
    val invertInCashJournal: Boolean? = null,
    val producer: ModelReference? = null,
    val requiresSerialNumber: Boolean? = null,
    val revenueAccount: ModelReference? = null,
    val showTransactionOnCustomerDisplay: Boolean? = null,
    val type: Type,

    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
    override val number: String,
    override val name: String,
) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.Account> {
    /**
     * Delegates to the companion's toApiv3, so the field mapping lives in one place; both nested
     * enums follow the same delegate-to-companion pattern.
     */
    override fun toApiv3() = Companion.toApiv3(this)

    /**
     * Business cases mirror the API enum one to one with the same constant names, except one pair
     * whose API name differs. fromApiv3 and toApiv3 below must both be kept in step when a
     * constant is added or renamed.
     */
    enum class FiscalExportBusinessCase : ToApiv3EnumConvertable<cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum> {
        OPENING_BALANCE,
        ADVANCE_PAYMENT_LIQUIDATION,
        ADVANCE_PAYMENT_CESSATION,
        SURCHARGE,
        DISBURSEMENT,
        DIFFERENCE_TARGET_ACTUAL,
        PAYMENT,
        SINGLE_USE_VOUCHER_PAYMENT,
        SINGLE_USE_VOUCHER_PURCHASE,
        CLAIM_REDEMPTION,
        CLAIM_ORIGINATION,
        MONEY_TRANSIT,
        WAGE_PAYMENT,
        VALUE_VOUCHER_PAYMENT,
        VALUE_VOUCHER_PURCHASE,
        DEPOSIT,
        DEPOSIT_REFUND,
        PRIVATE_INSERT,
        PRIVATE_WITHDRAWAL,
        DISCOUNT,
        TIP_EMPLOYER,
        TIP_EMPLOYEE,
        REVENUE,
        GRANT_REAL,
        GRANT_UNREAL;
        // Returns the wrapped form from toApiv3Enum rather than the bare API constant; the
        // account's toApiv3 passes this wrapper on as fiscalExportBusinessCase.
        override fun toApiv3() = Companion.toApiv3Enum(this)

        companion object : Apiv3EnumConverter<FiscalExportBusinessCase,
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum>() {
            // Maps each API constant through its own branch; posNext and useFallback play no part.
            // Because the when is an expression with no else branch, a constant added to the API
            // enum stops compilation until a branch is added here.
            override fun fromApiv3(
                input: cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum,
                posNext: PosNext,
                useFallback: Boolean
            ) = when (input) {
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.OPENING_BALANCE ->
                    OPENING_BALANCE
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.ADVANCE_PAYMENT_LIQUIDATION ->
                    ADVANCE_PAYMENT_LIQUIDATION
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.ADVANCE_PAYMENT_CESSATION ->
                    ADVANCE_PAYMENT_CESSATION
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.SURCHARGE ->
                    SURCHARGE
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.DISBURSEMENT ->
                    DISBURSEMENT
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.DIFFERENCE_TARGET_ACTUAL ->
                    DIFFERENCE_TARGET_ACTUAL
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.PAYMENT ->
                    PAYMENT
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.SINGLE_USE_VOUCHER_PAYMENT ->
                    SINGLE_USE_VOUCHER_PAYMENT
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.SINGLE_USE_VOUCHER_PURCHASE ->
                    SINGLE_USE_VOUCHER_PURCHASE
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.CLAIM_REDEMPTION ->
                    CLAIM_REDEMPTION
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.CLAIM_ORIGINATION ->
                    CLAIM_ORIGINATION
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.MONEY_TRANSIT ->
                    MONEY_TRANSIT
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.WAGE_PAYMENT ->
                    WAGE_PAYMENT
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.VALUE_VOUCHER_PAYMENT ->
                    VALUE_VOUCHER_PAYMENT
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.VALUE_VOUCHER_PURCHASE ->
                    VALUE_VOUCHER_PURCHASE
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.DEPOSIT ->
                    DEPOSIT
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.DEPOSIT_REFUND ->
                    DEPOSIT_REFUND
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.PRIVATE_INSERT ->
                    PRIVATE_INSERT
                // The one pair whose names differ: the API constant PRIVATE_WITHDRAWEL becomes the
                // local PRIVATE_WITHDRAWAL.
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.PRIVATE_WITHDRAWEL ->
                    PRIVATE_WITHDRAWAL
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.DISCOUNT ->
                    DISCOUNT
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.TIP_EMPLOYER ->
                    TIP_EMPLOYER
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.TIP_EMPLOYEE ->
                    TIP_EMPLOYEE
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.REVENUE ->
                    REVENUE
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.GRANT_REAL ->
                    GRANT_REAL
                cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.GRANT_UNREAL ->
                    GRANT_UNREAL
            }

            // Reverse mapping, exhaustive over the local enum, so a new local constant needs a
            // branch here and one in fromApiv3 to round-trip; for example DEPOSIT goes out as the
            // API DEPOSIT and comes back as DEPOSIT.
            override fun toApiv3(input: FiscalExportBusinessCase) = when (input) {
                OPENING_BALANCE ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.OPENING_BALANCE
                ADVANCE_PAYMENT_LIQUIDATION ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.ADVANCE_PAYMENT_LIQUIDATION
                ADVANCE_PAYMENT_CESSATION ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.ADVANCE_PAYMENT_CESSATION
                SURCHARGE ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.SURCHARGE
                DISBURSEMENT ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.DISBURSEMENT
                DIFFERENCE_TARGET_ACTUAL ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.DIFFERENCE_TARGET_ACTUAL
                PAYMENT ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.PAYMENT
                SINGLE_USE_VOUCHER_PAYMENT ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.SINGLE_USE_VOUCHER_PAYMENT
                SINGLE_USE_VOUCHER_PURCHASE ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.SINGLE_USE_VOUCHER_PURCHASE
                CLAIM_REDEMPTION ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.CLAIM_REDEMPTION
                CLAIM_ORIGINATION ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.CLAIM_ORIGINATION
                MONEY_TRANSIT ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.MONEY_TRANSIT
                WAGE_PAYMENT ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.WAGE_PAYMENT
                VALUE_VOUCHER_PAYMENT ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.VALUE_VOUCHER_PAYMENT
                VALUE_VOUCHER_PURCHASE ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.VALUE_VOUCHER_PURCHASE
                DEPOSIT ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.DEPOSIT
                DEPOSIT_REFUND ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.DEPOSIT_REFUND
                PRIVATE_INSERT ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.PRIVATE_INSERT
                // Inverse of the differing pair in fromApiv3: the local PRIVATE_WITHDRAWAL goes
                // out as the API's PRIVATE_WITHDRAWEL.
                PRIVATE_WITHDRAWAL ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.PRIVATE_WITHDRAWEL
                DISCOUNT ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.DISCOUNT
                TIP_EMPLOYER ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.TIP_EMPLOYER
                TIP_EMPLOYEE ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.TIP_EMPLOYEE
                REVENUE ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.REVENUE
                GRANT_REAL ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.GRANT_REAL
                GRANT_UNREAL ->
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum.GRANT_UNREAL
            }

            // Builds the EnumWrapper from the mapped API constant: its name, a one-element array
            // holding just that constant, and the API enum class. For SURCHARGE that gives the
            // name "SURCHARGE", an array with the API SURCHARGE, and
            // FiscalExportBusinessCaseEnum's class.
            override fun toApiv3Enum(
                input: FiscalExportBusinessCase
            ): EnumWrapper<cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum> {
                // Reuses toApiv3, so the wrapper and the plain mapping cannot disagree on the
                // constant.
                val wrapped = toApiv3(input)
                return EnumWrapper(
                    wrapped.name,
                    arrayOf(wrapped),
                    cloud.apiv3.model.Account.FiscalExportBusinessCaseEnum::class
                )
            }
        }
    }

    /**
     * Account direction with two values, mapped to the API TypeEnum by identical names in both
     * directions; unlike the business case, the account cannot exist without one.
     */
    enum class Type : ToApiv3EnumConvertable<cloud.apiv3.model.Account.TypeEnum> {
        DEPOSIT,
        WITHDRAWAL;

        override fun toApiv3() = Companion.toApiv3Enum(this)

        companion object : Apiv3EnumConverter<Type, cloud.apiv3.model.Account.TypeEnum>() {
            override fun toApiv3(
                input: Type
            ) = when (input) {
                DEPOSIT -> cloud.apiv3.model.Account.TypeEnum.DEPOSIT
                WITHDRAWAL -> cloud.apiv3.model.Account.TypeEnum.WITHDRAWAL
            }

            // posNext and useFallback are unused; each API value has its own branch, so every API
            // value yields a local one.
            override fun fromApiv3(
                input: cloud.apiv3.model.Account.TypeEnum,
                posNext: PosNext,
                useFallback: Boolean,
            ) = when (input) {
                cloud.apiv3.model.Account.TypeEnum.DEPOSIT -> DEPOSIT
                cloud.apiv3.model.Account.TypeEnum.WITHDRAWAL -> WITHDRAWAL
            }

            // Same wrapping as the business-case enum, with a name, a one-element array and the
            // API enum class; for WITHDRAWAL the wrapper's name is "WITHDRAWAL".
            override fun toApiv3Enum(
                input: Type
            ): EnumWrapper<cloud.apiv3.model.Account.TypeEnum> {
                val wrapped = toApiv3(input)
                return EnumWrapper(wrapped.name, arrayOf(wrapped), cloud.apiv3.model.Account.TypeEnum::class)
            }
        }
    }

    /**
     * Builds a new transaction for this account, with a fresh random id and a creation time
     * truncated for Studio. Null lists and maps become empty, so the transaction never holds nulls
     * there.
     */
    fun toAccountTransaction(
        posNext: PosNext,
        amount: BigDecimal,
        serialNumbers: List<String>?,
        infoTexts: List<InfoText>?,
        externalReferences: Map<String, String>?,
        temporaryExternalReferences: Map<String, String>?
    ) = AccountTransaction(
        account = this.toModelReference(),
        amount = amount,
        bookingTime = OffsetDateTime.now().truncateForStudio(),
        temporaryExternalReferences = temporaryExternalReferences ?: emptyMap(),
        externalReferences = externalReferences ?: emptyMap(),
        infoTexts = infoTexts ?: emptyList(),
        serialNumbers = serialNumbers ?: emptyList(),
        producers = this.producer?.id?.let { producerId ->
            posNext.whenContains(ProductionType::class) {
                // Prefer a cached production type and fall back to the master data database.
                val cached = if (posNext.objectsToCache.containsKey(ProductionType::class)) {
                    // The safe cast yields null when the cache has no entry for this producer id
                    // or holds something other than a ProductionType. Either way the lookup then
                    // goes to the database.
                    posNext.objectsToCache[ProductionType::class]
                        ?.getOrNull(producerId) as? ProductionType
                } else {
                    // No cache is registered for production types, so this call always reads from
                    // the database.
                    null
                }
                // The database is read and its result stored only on this branch, that is when the
                // cache missed; a cache hit is returned as it is without being written back.
                cached ?: ProductionTypeDao.getById(producerId, posNext.masterDataDatabase).also { computed ->
                    if (posNext.objectsToCache.containsKey(ProductionType::class)) {
                        // The cache map is checked again rather than reusing the earlier check,
                        // and a missing entry simply skips storing.
                        val storedCache = posNext.objectsToCache[ProductionType::class]
                        // A null database result is not cached, so a producer id missing from
                        // master data is queried again on every call.
                        if (storedCache != null && computed != null) {
                            // Stored under the producer id, the same key getOrNull reads above, so
                            // the next transaction for this producer is served from the cache.
                            storedCache.put(producerId, computed)
                        }
                    }
                }
            }
        }?.let { producer ->
            Producer.fromApiv3(producer, posNext, true).updateExternalProducerState(
                state = Producer.ProducerState.INIT
            )
        } ?: emptyList(),
        description = name,
        id = UUID.randomUUID(),
    )

    /**
     * Gives the ReferenceConverter base the account DAO and a converter lambda that routes back to
     * this companion's own fromApiv3, so both paths build an Account the same way. The companion
     * also implements Apiv3Converter through the overrides below.
     */
    companion object : ReferenceConverter<Account, cloud.apiv3.model.Account>(
        dao = AccountDao,
        apiConverter = { input: cloud.apiv3.model.Account,
                      posNext: PosNext,
                      useFallback: Boolean ->
            Account.fromApiv3(input, posNext, useFallback)
        },
    ), Apiv3Converter<Account, cloud.apiv3.model.Account> {
        // Copies every field across. The optional business case, producer and revenue account are
        // converted only when present. The type is always converted and goes out as the
        // EnumWrapper from Type.toApiv3.
        override fun toApiv3(input: Account) = cloud.apiv3.model.Account(
            active = input.active,
            cashJournalRelevant = input.cashJournalRelevant,
            denominationInput = input.denominationInput,
            exclusive = input.exclusive,
            fiscalExportBusinessCase = input.fiscalExportBusinessCase?.toApiv3(),
            id = input.id,
            invertInCashJournal = input.invertInCashJournal,
            name = input.name,
            number = input.number,
            producer = input.producer?.toApiv3(),
            requiresSerialNumber = input.requiresSerialNumber,
            revenueAccount = input.revenueAccount?.toApiv3(),
            showTransactionOnCustomerDisplay = input.showTransactionOnCustomerDisplay,
            type = input.type.toApiv3(),
        )

        // A null active becomes false through the comparison with true, and optional flags pass
        // through unchanged, including null. Missing id, name, number or type throws NextException
        // with GENERAL_ERROR. The arguments are evaluated in order, so input with id present but
        // name and number both null fails on name first. References go through
        // ModelReference.fromApiv3OrNull.
        override fun fromApiv3(
            input: cloud.apiv3.model.Account,
            posNext: PosNext,
            useFallback: Boolean
        ) = Account(
            active = input.active == true,
            cashJournalRelevant = input.cashJournalRelevant,
            denominationInput = input.denominationInput,
            exclusive = input.exclusive,
            fiscalExportBusinessCase = input.fiscalExportBusinessCase?.let {
                // Only posNext is passed on here; the useFallback given to this account conversion
                // does not reach the business-case mapping.
                FiscalExportBusinessCase.fromApiv3(it, posNext)
            },
            id = input.id ?: throw NextException(
                "No value was present for type ${UUID::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
            invertInCashJournal = input.invertInCashJournal,
            name = input.name ?: throw NextException(
                "No value was present for type ${String::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
            number = input.number ?: throw NextException(
                "No value was present for type ${String::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
            producer = ModelReference.fromApiv3OrNull(input.producer, posNext),
            requiresSerialNumber = input.requiresSerialNumber,
            revenueAccount = ModelReference.fromApiv3OrNull(input.revenueAccount, posNext),
            showTransactionOnCustomerDisplay = input.showTransactionOnCustomerDisplay,
            type = Type.fromApiv3(
                input.type ?: throw NextException(
                    "No value was present for type ${EnumWrapper::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                posNext
            ),
        )

        // Builds an account from a bare reference. It is inactive, of type DEPOSIT, with every
        // optional field null. It takes UUIDNIL as the id and "Deleted" as name and number when
        // the reference lacks them. A reference that carries only an id keeps that id but still
        // shows "Deleted" as name and number.
        override fun toFallback(input: cloud.apiv3.model.ModelReference) = Account(
            active = false,
            id = input.id ?: UUIDNIL,
            name = input.name ?: "Deleted",
            number = input.number ?: "Deleted",
            type = Type.DEPOSIT,
        )
    }
}
