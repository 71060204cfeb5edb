/*
 * Holds one ticket entry log record as a kotlinx.serialization data class. Every property is
 * nullable and defaults to null, so a field missing from the input decodes as null instead of
 * failing. Three of the values are restricted to the fixed constants of the nested enums. The two
 * time fields use kotlinx.datetime Instant, which is encoded as an ISO-8601 string by default.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * The class-level serial name replaces the qualified Kotlin name in the descriptor, so it is what
 * polymorphic type discriminators would carry.
 */
@Serializable
@SerialName(value = "TicketEntryLog")
data class TicketEntryLogSchema(
        @SerialName(value = "comment")
    val comment: String? = null,
        @SerialName(value = "commitType")
    val commitType: CommitTypeEnum? = null,
        @SerialName(value = "groupSize")
    val groupSize: Long? = null,
        @SerialName(value = "id")
    val id: UUID? = null,
        @SerialName(value = "logType")
    val logType: LogTypeEnum? = null,
        @SerialName(value = "numberOfUses")
    val numberOfUses: Long? = null,
        @SerialName(value = "organizationalUnitNumber")
    val organizationalUnitNumber: String? = null,
        @SerialName(value = "result")
    val result: ResultEnum? = null,
        @SerialName(value = "testTime")
    val testTime: Instant? = null,
        @SerialName(value = "ticket")
    val ticket: ModelReferenceSchema? = null,
        @SerialName(value = "ticketEntry")
    val ticketEntry: ModelReferenceSchema? = null,
        @SerialName(value = "ticketNumber")
    val ticketNumber: String? = null,
        @SerialName(value = "time")
    val time: Instant? = null,
        @SerialName(value = "userIdentifier")
    val userIdentifier: String? = null,
) {

    /**
     * Each constant's serial name equals its Kotlin name. With the default Json configuration, an
     * input string outside these constants throws during decoding rather than becoming null.
     */
    enum class CommitTypeEnum {
        @SerialName(value = "ACCESS") ACCESS,
        @SerialName(value = "EXIT") EXIT,
    }
    /**
     * Kinds of log event, from ticket creation through entry commitment.
     */
    enum class LogTypeEnum {
        @SerialName(value = "TICKET_CREATION") TICKET_CREATION,
        @SerialName(value = "TICKET_UPDATE") TICKET_UPDATE,
        @SerialName(value = "TICKET_EXTENSION") TICKET_EXTENSION,
        @SerialName(value = "TICKET_VALIDATION") TICKET_VALIDATION,
        @SerialName(value = "ENTRY_PREPARATION") ENTRY_PREPARATION,
        @SerialName(value = "ENTRY_COMMITMENT") ENTRY_COMMITMENT,
    }
    /**
     * SUCCESS is the only outcome that is not a refusal or failure reason.
     */
    enum class ResultEnum {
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
        @SerialName(value = "SUCCESS") SUCCESS,
    }

}
