/*
 * Models a producer as a sealed, serializable interface with a revision, trigger time, activity
 * flag, lifecycle state and optional failure, and converts server production types into producers.
 * The companion's fromApiv3 turns one ProductionType into a list. That list starts with the
 * input's own producer and follows with its chain of sub producers, each resolved through the
 * PosNext object cache with the master data database as fallback. TriggerTime maps one to one onto
 * ProductionType.TriggerEnum in both directions. Top-level extensions read and replace the
 * producers held by each kind of ProducerContext, keeping only the producer kind that context
 * stores, and set lifecycle states in bulk.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.ProductionType
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.store.dao.ProductionTypeDao
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.FromApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Being sealed with a fixed serial name, the set of implementations is closed and the serialized
 * discriminator does not depend on the Kotlin class name.
 */
@Serializable
@SerialName("Producer")
sealed interface Producer : IdNumberNameModel {
    val revision: Long
    val triggerTime: TriggerTime
    val active: Boolean
    val state: ProducerState
    val failure: ProducerFailure?
    val expectSuccess: Boolean

    /**
     * Each of these returns a producer with the one field replaced; callers work with the returned
     * value, as resolveSubProducers does with triggerTime.
     */
    fun producerState(state: ProducerState): Producer
    fun producerFailure(failure: ProducerFailure?): Producer
    fun triggerTime(triggerTime: TriggerTime): Producer

    enum class ProducerState {
        INIT,
        CREATED,
        DESTROYED
    }

    /**
     * creationTime needs OffsetDateTimeSerializer because kotlinx.serialization has no built-in
     * serializer for java.time types.
     */
    @Serializable
    @SerialName("ProducerFailure")
    data class ProducerFailure(
        @Serializable(with = OffsetDateTimeSerializer::class)
        val creationTime: OffsetDateTime,
        val debugMessage: String,
    )

    /**
     * Constants match ProductionType.TriggerEnum by name, and every mapping below pairs equal
     * names, so converting there and back returns the same constant.
     */
    enum class TriggerTime :
        ToApiv3EnumConvertable<ProductionType.TriggerEnum> {
        AFTER_PAYMENT,
        IMMEDIATELY,
        AFTER_BOOKING,
        BEFORE_PAYMENT,
        MANUAL_ONLY,
        AFTER_PAYMENT_ONLY;

        override fun toApiv3(): EnumWrapper<ProductionType.TriggerEnum> {
            val te: ProductionType.TriggerEnum = when (this) {
                AFTER_PAYMENT -> ProductionType.TriggerEnum.AFTER_PAYMENT
                IMMEDIATELY -> ProductionType.TriggerEnum.IMMEDIATELY
                AFTER_BOOKING -> ProductionType.TriggerEnum.AFTER_BOOKING
                BEFORE_PAYMENT -> ProductionType.TriggerEnum.BEFORE_PAYMENT
                MANUAL_ONLY -> ProductionType.TriggerEnum.MANUAL_ONLY
                AFTER_PAYMENT_ONLY -> ProductionType.TriggerEnum.AFTER_PAYMENT_ONLY
            }
            // Wraps the value as its name, a one-element array and the enum class; MANUAL_ONLY
            // becomes EnumWrapper("MANUAL_ONLY", [MANUAL_ONLY], TriggerEnum::class), the same
            // wrapper toApiv3Enum builds in the companion.
            return EnumWrapper(te.name, arrayOf(te), ProductionType.TriggerEnum::class)
        }

        companion object :
            Apiv3EnumConverter<TriggerTime, ProductionType.TriggerEnum>() {
            override fun fromApiv3(
                input: ProductionType.TriggerEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): TriggerTime {
                // As an expression without an else branch it must name every TriggerEnum constant,
                // so a new server constant stops compilation until it is mapped here.
                return when (input) {
                    ProductionType.TriggerEnum.AFTER_PAYMENT -> AFTER_PAYMENT
                    ProductionType.TriggerEnum.IMMEDIATELY -> IMMEDIATELY
                    ProductionType.TriggerEnum.AFTER_BOOKING -> AFTER_BOOKING
                    ProductionType.TriggerEnum.BEFORE_PAYMENT -> BEFORE_PAYMENT
                    ProductionType.TriggerEnum.MANUAL_ONLY -> MANUAL_ONLY
                    ProductionType.TriggerEnum.AFTER_PAYMENT_ONLY -> AFTER_PAYMENT_ONLY
                }
            }

            /**
             * Reuses the companion toApiv3 below and wraps the result exactly as the member
             * toApiv3 does.
             */
            override fun toApiv3Enum(input: TriggerTime): EnumWrapper<ProductionType.TriggerEnum> {
                val te: ProductionType.TriggerEnum = toApiv3(input)
                return EnumWrapper(te.name, arrayOf(te), ProductionType.TriggerEnum::class)
            }

            override fun toApiv3(input: TriggerTime): ProductionType.TriggerEnum {
                return when (input) {
                    AFTER_PAYMENT -> ProductionType.TriggerEnum.AFTER_PAYMENT
                    IMMEDIATELY -> ProductionType.TriggerEnum.IMMEDIATELY
                    AFTER_BOOKING -> ProductionType.TriggerEnum.AFTER_BOOKING
                    BEFORE_PAYMENT -> ProductionType.TriggerEnum.BEFORE_PAYMENT
                    MANUAL_ONLY -> ProductionType.TriggerEnum.MANUAL_ONLY
                    AFTER_PAYMENT_ONLY -> ProductionType.TriggerEnum.AFTER_PAYMENT_ONLY
                }
            }
        }
    }

    /**
     * Returns a list rather than one producer because a production type can chain to sub
     * producers; the list is never empty, since its first entry is the input's own producer or the
     * conversion throws.
     */
    companion object : FromApiv3Convertable<List<ExternalProducer>, ProductionType> {
        override fun fromApiv3(
            input: ProductionType,
            posNext: PosNext,
            useFallback: Boolean
        ): List<ExternalProducer> {
            return buildList {
                val parentProducer = fromApiv3Single(input, posNext)
                add(parentProducer)
                // The parent heads the list so that a chain leading back to it stops there.
                val subProducers = arrayListOf(parentProducer)
                resolveSubProducers(
                    posNext,
                    ModelReference.fromApiv3OrNull(input.subProducer, posNext),
                    subProducers,
                    parentProducer.triggerTime
                )
                // subProducers still starts with the parent, which is already in the list, so it
                // is dropped. Example: parent P points to A, A to B, B back to A; subProducers
                // ends as [P, A, B] and the result is [P, A, B].
                addAll(subProducers.drop(1))
            }
        }

        // Follows the chain of sub producers; each one takes over the trigger time of the parent.
        private fun resolveSubProducers(
            posNext: PosNext,
            subProducer: ModelReference?,
            subProducers: MutableList<ExternalProducer>,
            triggerTime: TriggerTime
        ) {
            // A missing reference or id ends the chain here without error.
            val id = subProducer?.id
            val productionType: ProductionType? = if (id != null) {
                posNext.whenContains(ProductionType::class) {
                    // object cache first, otherwise load from the master data database and cache the result
                    val cached = if (posNext.objectsToCache.containsKey(ProductionType::class)) {
                        posNext.objectsToCache[ProductionType::class]?.getOrNull(id) as? ProductionType
                    } else {
                        null
                    }
                    // If the database has no row either, productionType stays null and the chain
                    // ends quietly, unlike a missing external system call, which throws in
                    // fromApiv3Single. A cache entry is written only when the cache for the type
                    // exists and the load found a row.
                    cached ?: ProductionTypeDao.getById(id, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(ProductionType::class)) {
                            val storedCache = posNext.objectsToCache[ProductionType::class]
                            if (storedCache != null && computed != null) {
                                storedCache.put(id, computed)
                            }
                        }
                    }
                }
            } else {
                null
            }
            if (productionType != null) {
                // The sub producer's own trigger must still be set, because fromApiv3Single reads
                // and validates it before triggerTime replaces it with the parent's.
                val producer = fromApiv3Single(productionType, posNext).triggerTime(triggerTime)
                // The duplicate check stops the recursion when the chain of sub producers loops
                // back on itself or to the parent. It relies on equality of the converted
                // producers, which compare equal here because every entry carries the same
                // overridden trigger time, the parent's own.
                if (!subProducers.contains(producer)) {
                    subProducers.add(producer)
                    // Recurses once per new producer, so stack depth grows with the length of the
                    // chain.
                    resolveSubProducers(
                        posNext,
                        ModelReference.fromApiv3OrNull(
                            productionType.subProducer,
                            posNext
                        ),
                        subProducers,
                        triggerTime
                    )
                }
            }
        }

        private fun fromApiv3Single(
            input: ProductionType,
            posNext: PosNext
        ): ExternalProducer {
            // A production type with an external system call becomes ProducerExternalSystemCall,
            // any other becomes ProducerBasic; both apply the same defaults and required fields.
            return if (input.externalSystemCall != null) {
                // An external call reference without an id is rejected rather than treated as
                // absent.
                val callId = input.externalSystemCall?.id
                    ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                val dao = ExternalSystemCall.dao
                // object cache first, otherwise load from the master data database and cache the result
                val cached = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.ExternalSystemCall::class)) {
                    posNext.objectsToCache[cloud.apiv3.model.ExternalSystemCall::class]
                        ?.getOrNull(callId) as? cloud.apiv3.model.ExternalSystemCall
                } else {
                    null
                }
                // Looked up like production types in resolveSubProducers, but here a call found in
                // neither cache nor database throws NextException naming the DAO's table.
                val apiCall = cached ?: dao.getById(callId, posNext.masterDataDatabase).also { computed ->
                    if (posNext.objectsToCache.containsKey(cloud.apiv3.model.ExternalSystemCall::class)) {
                        val storedCache = posNext.objectsToCache[cloud.apiv3.model.ExternalSystemCall::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(callId, computed)
                        }
                    }
                } ?: throw NextException(
                    "Entry with $callId not found in table ${dao.tableName}",
                    MessageKey.GENERAL_ERROR
                )
                ExternalProducer.ProducerExternalSystemCall(
                    externalSystemCall = ExternalSystemCall.apiConverter(apiCall, posNext, false),
                    active = input.active == true,
                    revision = input.revision ?: 0L,
                    method = ExternalProducer.Method.fromApiv3(
                        input.method ?: throw NextException(
                            "No value was present for type ${EnumWrapper::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        ),
                        posNext
                    ),
                    triggerTime = TriggerTime.fromApiv3(
                        input.trigger ?: throw NextException(
                            "No value was present for type ${EnumWrapper::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        ),
                        posNext
                    ),
                    id = input.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ),
                    name = input.name ?: "",
                    number = input.number ?: ""
                )
            } else {
                ExternalProducer.ProducerBasic(
                    active = input.active == true,
                    revision = input.revision ?: 0L,
                    method = ExternalProducer.Method.fromApiv3(
                        input.method ?: throw NextException(
                            "No value was present for type ${EnumWrapper::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        ),
                        posNext
                    ),
                    triggerTime = TriggerTime.fromApiv3(
                        input.trigger ?: throw NextException(
                            "No value was present for type ${EnumWrapper::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        ),
                        posNext
                    ),
                    id = input.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ),
                    name = input.name ?: "",
                    number = input.number ?: ""
                )
            }
        }
    }
}

/**
 * Appends the new serial numbers after the existing ones and keeps each value once; Kotlin's toSet
 * keeps first-seen order, so existing [A, B] plus [B, C] gives {A, B, C}.
 */
fun SaleContext.updateSerialNumbers(serialNumbers: List<String>): SaleContext =
    copy(sale = sale.copy(serialNumbers = buildList { addAll(sale.serialNumbers); addAll(serialNumbers) }.toSet()))

/**
 * The elvis applies to the whole when, so a null from any branch, such as a PaymentContext whose
 * payment is null, throws NextException instead of returning an empty list.
 */
fun ProducerContext.getProducers(): List<Producer> =
    when (this) {
        is AccountTransactionContext -> this.accountTransaction.producers
        is NoneContext -> this.producers
        is PaymentContext -> this.payment?.internalProducers
        is SaleContext -> this.sale.producers
        is VoucherTransactionContext -> this.voucherTransaction.producers
    } ?: throw NextException("No value was present for type ${List::class.simpleName}.", MessageKey.GENERAL_ERROR)

/**
 * Each context keeps only the producer kind it stores: sales, account and voucher transactions
 * keep ExternalProducer entries, payments keep InternalProducer entries, NoneContext keeps all.
 * For a SaleContext given one internal and one external producer, only the external one is stored.
 * A PaymentContext without a payment stays without one and the list is dropped.
 */
fun ProducerContext.updateProducers(producers: List<Producer>): ProducerContext {
    return when (this) {
        is AccountTransactionContext -> copy(accountTransaction = accountTransaction.copy(producers = producers.filterExternalProducers()))
        is NoneContext -> copy(producers = producers)
        is PaymentContext -> copy(payment = payment?.copy(internalProducers = producers.filterInternalProducers()))
        is SaleContext -> copy(sale = sale.copy(producers = producers.filterExternalProducers()))
        is VoucherTransactionContext -> copy(voucherTransaction = voucherTransaction.copy(producers = producers.filterExternalProducers()))
    }
}

private fun List<Producer>.filterExternalProducers(): List<ExternalProducer> =
    filterIsInstance<ExternalProducer>()

private fun List<Producer>.filterInternalProducers(): List<InternalProducer> =
    filterIsInstance<InternalProducer>()

/**
 * Sets the same state on every entry, keeping count and order; an empty list stays empty.
 */
fun List<InternalProducer>.updateInternalProducerState(state: Producer.ProducerState): List<InternalProducer> =
    map { it.producerState(state) }

fun List<ExternalProducer>.updateExternalProducerState(state: Producer.ProducerState): List<ExternalProducer> =
    map { it.producerState(state) }
