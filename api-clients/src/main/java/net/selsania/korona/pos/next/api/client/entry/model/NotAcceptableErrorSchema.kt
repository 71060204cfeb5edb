/*
 * Models an error body for kotlinx.serialization, holding an optional code from a fixed set, a
 * message and a ticket reference. Every field defaults to null, so any of them may be absent from
 * the serialized form.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level serial name replaces the Kotlin class name wherever the serializer uses it, such
 * as polymorphic type discriminators.
 */
@Serializable
@SerialName(value = "NotAcceptableError")
public data class NotAcceptableErrorSchema(

    @SerialName(value = "code")
    val code: CodeEnum? = null,

    @SerialName(value = "message")
    val message: String? = null,

    @SerialName(value = "ticket")
    val ticket: ModelReferenceSchema? = null,

    ) {

    /**
     * Each constant maps to the identical string, so a code outside this list fails decoding under
     * default decoder settings.
     */
    public enum class CodeEnum {

        @SerialName(value = "BEFORE_TIME") BEFORE_TIME,
        @SerialName(value = "DENIED") DENIED,
        @SerialName(value = "DOES_NOT_EXIST") DOES_NOT_EXIST,
        @SerialName(value = "EXHAUSTED") EXHAUSTED,
        @SerialName(value = "INVALID") INVALID,
        @SerialName(value = "LOCKED") LOCKED,
        @SerialName(value = "SUSPENDED") SUSPENDED,
        @SerialName(value = "TIME_UP") TIME_UP,
        @SerialName(value = "TIME_QUOTA_OVERDRAWN") TIME_QUOTA_OVERDRAWN,
        @SerialName(value = "GROUP_TICKET_VALIDATION_FAILED") GROUP_TICKET_VALIDATION_FAILED,
        @SerialName(value = "GROUP_TICKET_OVERDRAWN") GROUP_TICKET_OVERDRAWN,
        @SerialName(value = "MAXIMUM_VISITOR_CAPACITY_REACHED") MAXIMUM_VISITOR_CAPACITY_REACHED,
        @SerialName(value = "SUCCESS") SUCCESS;
    }
}
