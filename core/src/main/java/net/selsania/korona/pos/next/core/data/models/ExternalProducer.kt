/*
 * Models producers that hand work to an external system as a sealed, serializable family, where
 * each variant's @SerialName tells the subtypes apart in polymorphic kotlinx.serialization output.
 * Every variant is an immutable data class, so the state, failure and trigger-time setters return
 * a changed copy and callers must keep the returned value. The nested Method enum maps constant
 * for constant to ProductionType.MethodEnum in both directions, and wraps results in EnumWrapper
 * for the apiv3 layer. ProducerExternalSystemCall and ProducerFinalizationCall also implement
 * WithExternalSystemCall and carry an ExternalSystemCall, while ProducerBasic carries none.
 */
package net.selsania.korona.pos.next.core.data.models

import net.selsania.korona.pos.next.core.data.models.Producer.TriggerTime
import net.selsania.korona.pos.next.core.data.models.Producer.ProducerFailure
import net.selsania.korona.pos.next.core.data.models.Producer.ProducerState
import cloud.apiv3.model.ProductionType
import cloud.apiv3.model.serializer.UUIDSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import java.util.UUID

/**
 * @see ExternalSystemCall
 */
@Serializable
@SerialName("ExternalProducer")
sealed interface ExternalProducer: Producer {

    /**
     * Each constant pairs with the MethodEnum constant of the same name. The when expressions
     * below list every case without an else branch, so a constant added on either side needs a new
     * branch in each of them before the code compiles.
     */
    enum class Method : ToApiv3EnumConvertable<ProductionType.MethodEnum> {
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
         * Converts this constant by picking its MethodEnum twin and wrapping it with that twin's
         * name, a one-element array holding it, and the MethodEnum class. For example,
         * TICKET_PRINT yields a wrapper named "TICKET_PRINT" that holds MethodEnum.TICKET_PRINT.
         */
        override fun toApiv3(): EnumWrapper<ProductionType.MethodEnum> {
            val me =  when (this) {
                PRINT -> ProductionType.MethodEnum.PRINT
                PRINT_MERGED -> ProductionType.MethodEnum.PRINT_MERGED
                TICKET_ACTIVATE -> ProductionType.MethodEnum.TICKET_ACTIVATE
                TICKET_PRINT -> ProductionType.MethodEnum.TICKET_PRINT
                TICKET_ACTIVATE_PRINT -> ProductionType.MethodEnum.TICKET_ACTIVATE_PRINT
                TICKET_VALIDATE_PRINT -> ProductionType.MethodEnum.TICKET_VALIDATE_PRINT
                KORONA_PREPAID -> ProductionType.MethodEnum.KORONA_PREPAID
                KORONA_PREPAID_PRINT -> ProductionType.MethodEnum.KORONA_PREPAID_PRINT
                EXTERNAL_SYSTEM_CALL -> ProductionType.MethodEnum.EXTERNAL_SYSTEM_CALL
                VOUCHER_PRINT -> ProductionType.MethodEnum.VOUCHER_PRINT
                EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK -> ProductionType.MethodEnum.EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK
                TICKET_VALIDATE -> ProductionType.MethodEnum.TICKET_VALIDATE
            }

            // The wrapper holds exactly one value, because one Method never maps to more than one
            // MethodEnum.
            return EnumWrapper(me.name, arrayOf(me), ProductionType.MethodEnum::class)
        }

        /**
         * The companion object is the converter, so code can call Method.fromApiv3,
         * Method.toApiv3Enum or Method.toApiv3 directly on the enum type, without an instance.
         */
        companion object : Apiv3EnumConverter<Method, ProductionType.MethodEnum>() {
            /**
             * Resolves each incoming MethodEnum to the Method of the same name. Every input has a
             * direct match, so the result does not depend on posNext or useFallback.
             */
            override fun fromApiv3(input: ProductionType.MethodEnum, posNext: PosNext, useFallback: Boolean): Method {
                return when (input) {
                    ProductionType.MethodEnum.PRINT -> PRINT
                    ProductionType.MethodEnum.PRINT_MERGED -> PRINT_MERGED
                    ProductionType.MethodEnum.TICKET_ACTIVATE -> TICKET_ACTIVATE
                    ProductionType.MethodEnum.TICKET_PRINT -> TICKET_PRINT
                    ProductionType.MethodEnum.TICKET_ACTIVATE_PRINT -> TICKET_ACTIVATE_PRINT
                    ProductionType.MethodEnum.TICKET_VALIDATE_PRINT -> TICKET_VALIDATE_PRINT
                    ProductionType.MethodEnum.KORONA_PREPAID -> KORONA_PREPAID
                    ProductionType.MethodEnum.KORONA_PREPAID_PRINT -> KORONA_PREPAID_PRINT
                    ProductionType.MethodEnum.EXTERNAL_SYSTEM_CALL -> EXTERNAL_SYSTEM_CALL
                    ProductionType.MethodEnum.VOUCHER_PRINT -> VOUCHER_PRINT
                    ProductionType.MethodEnum.EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK -> EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK
                    ProductionType.MethodEnum.TICKET_VALIDATE -> TICKET_VALIDATE
                }
            }

            /**
             * Builds the same wrapper as the instance toApiv3 above, but gets the raw enum through
             * the companion's toApiv3(input). Both paths therefore give equal name, array and
             * class for a given constant.
             */
            override fun toApiv3Enum(input: Method): EnumWrapper<ProductionType.MethodEnum> {
                val me = toApiv3(input)
                return EnumWrapper(me.name, arrayOf(me), ProductionType.MethodEnum::class)
            }

            /**
             * Returns the bare MethodEnum without a wrapper, for callers that need the plain enum
             * and for toApiv3Enum.
             */
            override fun toApiv3(input: Method): ProductionType.MethodEnum {
                return when (input) {
                    PRINT -> ProductionType.MethodEnum.PRINT
                    PRINT_MERGED -> ProductionType.MethodEnum.PRINT_MERGED
                    TICKET_ACTIVATE -> ProductionType.MethodEnum.TICKET_ACTIVATE
                    TICKET_PRINT -> ProductionType.MethodEnum.TICKET_PRINT
                    TICKET_ACTIVATE_PRINT -> ProductionType.MethodEnum.TICKET_ACTIVATE_PRINT
                    TICKET_VALIDATE_PRINT -> ProductionType.MethodEnum.TICKET_VALIDATE_PRINT
                    KORONA_PREPAID -> ProductionType.MethodEnum.KORONA_PREPAID
                    KORONA_PREPAID_PRINT -> ProductionType.MethodEnum.KORONA_PREPAID_PRINT
                    EXTERNAL_SYSTEM_CALL -> ProductionType.MethodEnum.EXTERNAL_SYSTEM_CALL
                    VOUCHER_PRINT -> ProductionType.MethodEnum.VOUCHER_PRINT
                    EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK -> ProductionType.MethodEnum.EXTERNAL_SYSTEM_CALL_WITH_FEEDBACK
                    TICKET_VALIDATE -> ProductionType.MethodEnum.TICKET_VALIDATE
                }

            }
        }
    }

    /**
     * This is the production method the producer performs, and each variant stores it as a
     * constructor property.
     */
    val method: Method

    /**
     * These overrides narrow the return type from Producer to ExternalProducer. Chained updates
     * such as producerState(...).triggerTime(...) then stay ExternalProducer without a cast.
     */
    override fun producerState(state: ProducerState) : ExternalProducer
    override fun producerFailure(failure: ProducerFailure?): ExternalProducer
    override fun triggerTime(triggerTime: TriggerTime) : ExternalProducer

        /**
     * A producer with an external system call.
     * @see ModelReference
     * @param externalSystemCall A call to remote system
     * @param id Unique identifier of the producer
     */
    @Serializable
    @SerialName("ExternalProducer.ExternalSystemCall")
    data class ProducerExternalSystemCall(
        override val externalSystemCall: ExternalSystemCall,

        override val active: Boolean,
        override val revision: Long,
        override val method: Method,
        override val triggerTime: TriggerTime,

        @Serializable(with = UUIDSerializer::class)
        override val id: UUID,
        override val name: String,
        override val number: String,
        override val state: ProducerState = ProducerState.CREATED,
        override val failure: ProducerFailure? = null,
        override val expectSuccess: Boolean = true,
    ) : ExternalProducer, WithExternalSystemCall {
        /**
         * copy changes only state and keeps id, revision, externalSystemCall and every other
         * field, and the receiver itself stays unchanged. A new instance starts at
         * ProducerState.CREATED with no failure and with expectSuccess set to true, unless the
         * caller passes other values.
         */
        override fun producerState(state: ProducerState): ExternalProducer = this.copy(state = state)

        /**
         * Passing null clears a recorded failure, and a non-null value replaces any earlier one.
         */
        override fun producerFailure(failure: ProducerFailure?): ExternalProducer = this.copy(failure = failure)

        /**
         * Only the trigger time changes, and the returned copy is still a
         * ProducerExternalSystemCall seen as ExternalProducer.
         */
        override fun triggerTime(triggerTime: TriggerTime): ExternalProducer = this.copy(triggerTime = triggerTime)
    }

    /**
     * A producer without an external system call.
     * @see ModelReference
     * @param id Unique identifier of the producer
     */
    @Serializable
    @SerialName("ExternalProducer.Basic")
    data class ProducerBasic(
        override val active: Boolean,
        override val revision: Long,
        override val method: Method,
        override val triggerTime: TriggerTime,

        @Serializable(with = UUIDSerializer::class)
        override val id: UUID,
        override val name: String,
        override val number: String,
        override val state: ProducerState = ProducerState.CREATED,
        override val failure: ProducerFailure? = null,
        override val expectSuccess: Boolean = true,
    ) : ExternalProducer {
        /**
         * Same copy-based update as the other variants. Because this variant has no
         * externalSystemCall field, the copy keeps every other field as it is.
         */
        override fun producerState(state: ProducerState): ExternalProducer = this.copy(state = state)

        /**
         * As above, null clears the failure on the copy while the original instance keeps its own.
         */
        override fun producerFailure(failure: ProducerFailure?): ExternalProducer = this.copy(failure = failure)

        override fun triggerTime(triggerTime: TriggerTime): ExternalProducer = this.copy(triggerTime = triggerTime)
    }

        /**
         * A producer that additionally carries an external system call.
         *
         * @param id Unique identifier of the producer
         * @param externalSystemCall The external system call of this producer
         */
        @Serializable
        @SerialName("ExternalProducer.FinalizationCall")
        data class ProducerFinalizationCall(
            @Serializable(with = UUIDSerializer::class)
            override val id: UUID,
            override val revision: Long,
            override val externalSystemCall: ExternalSystemCall,
            override val active: Boolean,
            override val method: Method,
            override val triggerTime: TriggerTime,
            override val name: String,
            override val number: String,

            override val state: ProducerState = ProducerState.CREATED,
            override val failure: ProducerFailure? = null,

            override val expectSuccess: Boolean = true,
        ) : ExternalProducer, WithExternalSystemCall {
        /**
         * ProducerFinalizationCall lists its constructor fields in a different order from the
         * other variants. Copies still keep every field except the one being changed, and state
         * starts at CREATED if the caller gives no value.
         */
        override fun producerState(state: ProducerState): ExternalProducer = this.copy(state = state)

        override fun producerFailure(failure: ProducerFailure?): ExternalProducer = this.copy(failure = failure)

        /**
         * This variant also keeps its externalSystemCall in the copy, so only the trigger time
         * differs from the receiver.
         */
        override fun triggerTime(triggerTime: TriggerTime): ExternalProducer = this.copy(triggerTime = triggerTime)
}
}
