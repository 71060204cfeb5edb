/*
 * Models a production step as a sealed hierarchy and converts it to and from the API's
 * ProductionType. The companion's fromApiv3 builds a BasicExternalSystemCall when the input
 * carries an external system call reference and a Basic otherwise; it never builds a
 * FinalizationCall. For the external case it resolves the call first from the per-type cache in
 * posNext.objectsToCache, then from the master data database, and writes database hits back into
 * the cache. Going back, each subtype maps itself to ProductionType, with both SystemCall subtypes
 * sharing one mapping. The lifecycle state and failure are changed only through copies and are
 * never sent in ProductionType.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.ProductionType
import cloud.apiv3.model.ProductionType.MethodEnum
import cloud.apiv3.model.ProductionType.TriggerEnum
import cloud.apiv3.model.WithRevision
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.ProductionTypeDao
import com.sksamuel.aedile.core.Cache
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Sealed, so the when blocks in updateState and the companion's toApiv3 cover every subtype;
 * adding a subtype makes both fail to compile until it is handled.
 */
@Serializable
@SerialName("Producer")
sealed interface Producer : IdNumberNameModel, ToApiv3Convertable<ProductionType> {
    /**
     * fromApiv3 sets this to 0 when the input has no revision.
     */
    val revision: Long
    /**
     * Resolved through ModelReference.fromApiv3OrNull, so a missing input reference stays null and
     * toApiv3 sends null back.
     */
    val subProducer: ModelReference?
    val method: Method
    /**
     * fromApiv3 needs this and throws NextException when the input trigger is missing, while
     * active, revision, name and number get defaults instead.
     */
    val triggerTime: TriggerTime
    /**
     * fromApiv3 treats a missing active flag as false.
     */
    val active: Boolean
    val state: ProducerState
    /**
     * Like state, this is left out of every toApiv3 result, so it exists only on the local model.
     */
    val failure: ProducerFailure?

    fun producerState(state: ProducerState): Producer
    /**
     * Each subtype returns a copy with only the failure replaced; passing null clears a recorded
     * failure.
     */
    fun producerFailure(failure: ProducerFailure?): Producer

    /**
     * Gives the same result as producerState, but uses a when over the subtypes here rather than
     * each subtype's override.
     */
    fun updateState(state: ProducerState): Producer {
        return when (this) {
            is Basic -> copy(state = state)
            is BasicExternalSystemCall -> copy(state = state)
            is FinalizationCall -> copy(state = state)
        }
    }

    /**
     * Every constructor here defaults to CREATED, and toFallback sets DESTROYED; no code in this
     * hierarchy assigns INIT.
     */
    enum class ProducerState {
        INIT,
        CREATED,
        DESTROYED;
    }

    /**
     * creationTime goes through OffsetDateTimeSerializer, which keeps the offset when the failure
     * is serialized.
     */
    @Serializable
    @SerialName("ProducerFailure")
    data class ProducerFailure(
        @Serializable(with = OffsetDateTimeSerializer::class)
        val creationTime: OffsetDateTime,
        val debugMessage: String
    )

    /**
     * The subtype without an external system call; fromApiv3 builds it when the input's
     * externalSystemCall is null.
     */
    @Serializable
    @SerialName("Producer.Basic")
    data class Basic(
        override val active: Boolean,
        override val revision: Long,
        override val subProducer: ModelReference?,
        override val method: Method,
        override val triggerTime: TriggerTime,
        @Serializable(UUIDSerializer::class)
        override val id: UUID,
        override val name: String,
        override val number: String,
        override val state: ProducerState = ProducerState.CREATED,
        override val failure: ProducerFailure? = null
    ) : Producer {
        override fun producerState(state: ProducerState): Producer = copy(state = state)

        override fun producerFailure(failure: ProducerFailure?): Producer = copy(failure = failure)

        /**
         * Always sends externalSystemCall as null and leaves out state and failure, so a round
         * trip through the API resets them to the defaults.
         */
        override fun toApiv3(): ProductionType = ProductionType(
            active = active,
            externalSystemCall = null,
            id = id,
            method = method.toApiv3(),
            name = name,
            number = number,
            revision = revision,
            subProducer = subProducer?.toApiv3(),
            trigger = triggerTime.toApiv3()
        )
    }

    /**
     * Holds the toApiv3 shared by both call subtypes; it differs from Basic's only by sending a
     * reference built from the call's id, name and number.
     */
    @Serializable
    @SerialName("Producer.SystemCall")
    @Polymorphic
    sealed interface SystemCall : Producer {
        /**
         * Non-null here, so the let in toApiv3 always produces a reference.
         */
        val externalSystemCall: ExternalSystemCall

        override fun toApiv3(): ProductionType = ProductionType(
            active = active,
            externalSystemCall = externalSystemCall.let { cloud.apiv3.model.ModelReference(it.id, it.name, it.number) },
            id = id,
            method = method.toApiv3(),
            name = name,
            number = number,
            revision = revision,
            subProducer = subProducer?.toApiv3(),
            trigger = triggerTime.toApiv3()
        )
    }

    /**
     * Built by fromApiv3 whenever the input refers to an external system call.
     */
    @Serializable
    @SerialName("Producer.BasicExternalSystemCall")
    data class BasicExternalSystemCall(
        override val externalSystemCall: ExternalSystemCall,
        override val active: Boolean,
        override val revision: Long,
        override val subProducer: ModelReference?,
        override val method: Method,
        override val triggerTime: TriggerTime,
        @Serializable(UUIDSerializer::class)
        override val id: UUID,
        override val name: String,
        override val number: String,
        override val state: ProducerState = ProducerState.CREATED,
        override val failure: ProducerFailure? = null
    ) : SystemCall {
        override fun producerState(state: ProducerState): Producer = copy(state = state)
        override fun producerFailure(failure: ProducerFailure?): Producer = copy(failure = failure)
    }

    /**
     * The constructor parameters come in a different order than in the other subtypes, so
     * positional calls cannot be copied between them.
     */
    @Serializable
    @SerialName("Producer.FinalizationCall")
    data class FinalizationCall(
        @Serializable(UUIDSerializer::class)
        override val id: UUID,
        override val revision: Long,
        override val externalSystemCall: ExternalSystemCall,
        override val active: Boolean,
        override val method: Method,
        override val triggerTime: TriggerTime,
        override val subProducer: ModelReference?,
        override val name: String,
        override val number: String,
        override val state: ProducerState = ProducerState.CREATED,
        override val failure: ProducerFailure? = null,
        val continueOnFailure: Boolean,
    ) : SystemCall {
        /**
         * continueOnFailure has no default and copy keeps it, but the shared SystemCall.toApiv3
         * does not send it.
         */
        override fun producerState(state: ProducerState): Producer = copy(state = state)
        override fun producerFailure(failure: ProducerFailure?): Producer = copy(failure = failure)
    }

    /**
     * Maps one-to-one by name onto the API's TriggerEnum in both directions.
     */
    enum class TriggerTime : ToApiv3EnumConvertable<TriggerEnum> {
        AFTER_PAYMENT,
        IMMEDIATELY,
        AFTER_BOOKING,
        BEFORE_PAYMENT,
        MANUAL_ONLY,
        AFTER_PAYMENT_ONLY;

        /**
         * Wraps the single API value as its name, a one-element array and the enum class, for
         * example AFTER_BOOKING becomes EnumWrapper("AFTER_BOOKING", [AFTER_BOOKING],
         * TriggerEnum::class).
         */
        override fun toApiv3(): EnumWrapper<TriggerEnum> {
            val te: TriggerEnum = when (this) {
                AFTER_PAYMENT -> TriggerEnum.AFTER_PAYMENT
                IMMEDIATELY -> TriggerEnum.IMMEDIATELY
                AFTER_BOOKING -> TriggerEnum.AFTER_BOOKING
                BEFORE_PAYMENT -> TriggerEnum.BEFORE_PAYMENT
                MANUAL_ONLY -> TriggerEnum.MANUAL_ONLY
                AFTER_PAYMENT_ONLY -> TriggerEnum.AFTER_PAYMENT_ONLY
            }

            return EnumWrapper(te.name, arrayOf(te), TriggerEnum::class)
        }

        /**
         * fromApiv3 ignores posNext and useFallback because every TriggerEnum value has a match;
         * the when is exhaustive, so a new API value breaks compilation rather than failing at run
         * time.
         */
        companion object : Apiv3EnumConverter<TriggerTime, TriggerEnum>() {
            override fun fromApiv3(
                input: TriggerEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): TriggerTime {
                return when (input) {
                    TriggerEnum.AFTER_PAYMENT -> AFTER_PAYMENT
                    TriggerEnum.IMMEDIATELY -> IMMEDIATELY
                    TriggerEnum.AFTER_BOOKING -> AFTER_BOOKING
                    TriggerEnum.BEFORE_PAYMENT -> BEFORE_PAYMENT
                    TriggerEnum.MANUAL_ONLY -> MANUAL_ONLY
                    TriggerEnum.AFTER_PAYMENT_ONLY -> AFTER_PAYMENT_ONLY
                }
            }

            /**
             * Builds the same wrapper as the instance toApiv3 but through the companion's own
             * table, so the two mapping tables must be edited together.
             */
            override fun toApiv3Enum(input: TriggerTime): EnumWrapper<TriggerEnum> {
                val te = toApiv3(input)
                return EnumWrapper(te.name, arrayOf(te), TriggerEnum::class)
            }

            override fun toApiv3(input: TriggerTime): TriggerEnum {
                return when (input) {
                    AFTER_PAYMENT -> TriggerEnum.AFTER_PAYMENT
                    IMMEDIATELY -> TriggerEnum.IMMEDIATELY
                    AFTER_BOOKING -> TriggerEnum.AFTER_BOOKING
                    BEFORE_PAYMENT -> TriggerEnum.BEFORE_PAYMENT
                    MANUAL_ONLY -> TriggerEnum.MANUAL_ONLY
                    AFTER_PAYMENT_ONLY -> TriggerEnum.AFTER_PAYMENT_ONLY
                }
            }
        }
    }

    /**
     * Maps one-to-one by name onto the API's MethodEnum in both directions; toFallback uses PRINT
     * as its default.
     */
    enum class Method : ToApiv3EnumConvertable<MethodEnum> {
        PRINT,
        PRINT_MERGED,
        TICKET_ACTIVATE,
        TICKET_PRINT,
        TICKET_ACTIVATE_PRINT,
        TICKET_VALIDATE_PRINT,
        KORONA_PREPAID,
        KORONA_PREPAID_PRINT,
        EXTERNAL_SYSTEM_CALL,
        VOUCHER_PRINT,
        EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK,
        TICKET_VALIDATE;

        /**
         * Same wrapping as TriggerTime.toApiv3, for example VOUCHER_PRINT becomes
         * EnumWrapper("VOUCHER_PRINT", [VOUCHER_PRINT], MethodEnum::class).
         */
        override fun toApiv3(): EnumWrapper<MethodEnum> {
            val me: MethodEnum = when (this) {
                PRINT -> MethodEnum.PRINT
                PRINT_MERGED -> MethodEnum.PRINT_MERGED
                TICKET_ACTIVATE -> MethodEnum.TICKET_ACTIVATE
                TICKET_PRINT -> MethodEnum.TICKET_PRINT
                TICKET_ACTIVATE_PRINT -> MethodEnum.TICKET_ACTIVATE_PRINT
                TICKET_VALIDATE_PRINT -> MethodEnum.TICKET_VALIDATE_PRINT
                KORONA_PREPAID -> MethodEnum.KORONA_PREPAID
                KORONA_PREPAID_PRINT -> MethodEnum.KORONA_PREPAID_PRINT
                EXTERNAL_SYSTEM_CALL -> MethodEnum.EXTERNAL_SYSTEM_CALL
                VOUCHER_PRINT -> MethodEnum.VOUCHER_PRINT
                EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK -> MethodEnum.EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK
                TICKET_VALIDATE -> MethodEnum.TICKET_VALIDATE
            }

            return EnumWrapper(me.name, arrayOf(me), MethodEnum::class)
        }

        /**
         * Like the TriggerTime converter, the posNext and useFallback arguments play no part in
         * the mapping.
         */
        companion object : Apiv3EnumConverter<Method, MethodEnum>() {
            override fun fromApiv3(input: MethodEnum, posNext: PosNext, useFallback: Boolean): Method {
                return when (input) {
                    MethodEnum.PRINT -> PRINT
                    MethodEnum.PRINT_MERGED -> PRINT_MERGED
                    MethodEnum.TICKET_ACTIVATE -> TICKET_ACTIVATE
                    MethodEnum.TICKET_PRINT -> TICKET_PRINT
                    MethodEnum.TICKET_ACTIVATE_PRINT -> TICKET_ACTIVATE_PRINT
                    MethodEnum.TICKET_VALIDATE_PRINT -> TICKET_VALIDATE_PRINT
                    MethodEnum.KORONA_PREPAID -> KORONA_PREPAID
                    MethodEnum.KORONA_PREPAID_PRINT -> KORONA_PREPAID_PRINT
                    MethodEnum.EXTERNAL_SYSTEM_CALL -> EXTERNAL_SYSTEM_CALL
                    MethodEnum.VOUCHER_PRINT -> VOUCHER_PRINT
                    MethodEnum.EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK -> EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK
                    MethodEnum.TICKET_VALIDATE -> TICKET_VALIDATE
                }
            }

            /**
             * Uses the companion's toApiv3 table, which repeats the instance table and has to be
             * kept in step with it.
             */
            override fun toApiv3Enum(input: Method): EnumWrapper<MethodEnum> {
                val me = toApiv3(input)
                return EnumWrapper(me.name, arrayOf(me), MethodEnum::class)
            }

            override fun toApiv3(input: Method): MethodEnum {
                return when (input) {
                    PRINT -> MethodEnum.PRINT
                    PRINT_MERGED -> MethodEnum.PRINT_MERGED
                    TICKET_ACTIVATE -> MethodEnum.TICKET_ACTIVATE
                    TICKET_PRINT -> MethodEnum.TICKET_PRINT
                    TICKET_ACTIVATE_PRINT -> MethodEnum.TICKET_ACTIVATE_PRINT
                    TICKET_VALIDATE_PRINT -> MethodEnum.TICKET_VALIDATE_PRINT
                    KORONA_PREPAID -> MethodEnum.KORONA_PREPAID
                    KORONA_PREPAID_PRINT -> MethodEnum.KORONA_PREPAID_PRINT
                    EXTERNAL_SYSTEM_CALL -> MethodEnum.EXTERNAL_SYSTEM_CALL
                    VOUCHER_PRINT -> MethodEnum.VOUCHER_PRINT
                    EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK -> MethodEnum.EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK
                    TICKET_VALIDATE -> MethodEnum.TICKET_VALIDATE
                }
            }
        }
    }

    /**
     * Plugs the converter into ReferenceConverter with ProductionTypeDao and a lambda that passes
     * through to this fromApiv3, so resolved references go through the same branching.
     */
    companion object : ReferenceConverter<Producer, ProductionType>(
        dao = ProductionTypeDao,
        { it, posNext, useFallback ->
            Producer.fromApiv3(it, posNext, useFallback)
        }), Apiv3Converter<Producer, ProductionType> {

        // Required fields (method, trigger, id) throw NextException with GENERAL_ERROR; the rest
        // get defaults: active false, revision 0, and name and number as empty text.
        override fun fromApiv3(
            input: ProductionType,
            posNext: PosNext,
            useFallback: Boolean
        ): Producer {
            // Only the presence of the reference decides the subtype; the method value is not
            // checked, so EXTERNAL_SYSTEM_CALL with no reference still gives a Basic.
            return if (input.externalSystemCall != null) {
                // A reference object with a null id is an error, not a fallback to Basic.
                val externalSystemCallId = input.externalSystemCall
                    ?.id
                    ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)

                // The external call's own dao supplies both the lookup and the table name used in
                // the not-found message.
                val dao = ExternalSystemCall.dao
                // Look the external system call up in the cache first, then in the master data database
                val cached = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.ExternalSystemCall::class)) {
                    (posNext.objectsToCache[cloud.apiv3.model.ExternalSystemCall::class] as Cache<UUID, WithRevision>?)
                        ?.getOrNull(externalSystemCallId) as? cloud.apiv3.model.ExternalSystemCall
                } else {
                    // Without a cache registered for ExternalSystemCall, every call goes to the
                    // database and nothing is stored.
                    null
                }
                // Only a database hit is written back, under the same id. For example, the first
                // call misses the cache, loads from the database and stores the result, and a
                // second call with that id is served from the cache; a miss in both throws.
                val resolved = cached
                    ?: dao.getById(externalSystemCallId, posNext.masterDataDatabase)?.also { computed ->
                        if (posNext.objectsToCache.containsKey(cloud.apiv3.model.ExternalSystemCall::class)) {
                            (posNext.objectsToCache[cloud.apiv3.model.ExternalSystemCall::class] as Cache<UUID, WithRevision>?)
                                ?.put(externalSystemCallId, computed)
                        }
                    }
                    ?: throw NextException("Entry with $externalSystemCallId not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR)

                // useFallback is false, so the resolved call is converted strictly.
                BasicExternalSystemCall(
                    externalSystemCall = ExternalSystemCall.apiConverter(resolved, posNext, false),
                    active = input.active ?: false,
                    revision = input.revision ?: 0,
                    subProducer = ModelReference.fromApiv3OrNull(input.subProducer, posNext),
                    method = Method.fromApiv3(input.method ?: throw NextException("No value was present for type ${EnumWrapper::class.simpleName}.", MessageKey.GENERAL_ERROR), posNext),
                    triggerTime = TriggerTime.fromApiv3(input.trigger ?: throw NextException("No value was present for type ${EnumWrapper::class.simpleName}.", MessageKey.GENERAL_ERROR), posNext),
                    id = input.id ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR),
                    name = input.name ?: "",
                    number = input.number ?: ""
                )
            } else {
                // The method, trigger and id checks repeat the branch above, so a change to the
                // required fields has to be made in both branches.
                Basic(
                    active = input.active ?: false,
                    revision = input.revision ?: 0,
                    subProducer = ModelReference.fromApiv3OrNull(input.subProducer, posNext),
                    method = Method.fromApiv3(input.method ?: throw NextException("No value was present for type ${EnumWrapper::class.simpleName}.", MessageKey.GENERAL_ERROR), posNext),
                    triggerTime = TriggerTime.fromApiv3(input.trigger ?: throw NextException("No value was present for type ${EnumWrapper::class.simpleName}.", MessageKey.GENERAL_ERROR), posNext),
                    id = input.id ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR),
                    name = input.name ?: "",
                    number = input.number ?: ""
                )
            }
        }

        // Passes through to each subtype's own toApiv3; both SystemCall subtypes end up in the
        // shared SystemCall mapping.
        override fun toApiv3(input: Producer): ProductionType = when (input) {
            is BasicExternalSystemCall -> input.toApiv3()
            is FinalizationCall -> input.toApiv3()
            is Basic -> input.toApiv3()
        }

        // Builds an inactive Basic in the DESTROYED state with PRINT and AFTER_PAYMENT, keeping
        // whatever id, name and number the reference has and filling gaps with UUIDNIL and
        // "Deleted".
        override fun toFallback(input: cloud.apiv3.model.ModelReference) = Basic(
            active = false,
            revision = 0,
            subProducer = null,
            method = Method.PRINT,
            triggerTime = TriggerTime.AFTER_PAYMENT,
            id = input.id ?: UUIDNIL,
            name = input.name ?: "Deleted",
            number = input.number ?: "Deleted",
            state = ProducerState.DESTROYED
        )
    }
}
