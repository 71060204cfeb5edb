/*
 * Models a conflict error response whose code and message both default to null, so either may be
 * missing from the decoded body.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName(value = "ConflictError")
@Serializable
data class ConflictErrorSchema (

    @SerialName(value = "code")
    val code: CodeEnum? = null,

    @SerialName(value = "message")
    val message: String? = null

) {

    @Suppress("EnumEntryName")
    enum class CodeEnum {

        /**
         * Each serial name is the exact wire string; by default kotlinx.serialization rejects any
         * other code value when decoding.
         */
        @SerialName(value = "HIERARCHICAL_LOOP_DETECTED")
        HIERARCHICAL_LOOP_DETECTED,

        @SerialName(value = "TICKET_NUMBER_GENERATION_ERROR")
        TICKET_NUMBER_GENERATION_ERROR,

        @SerialName(value = "FORBIDDEN_BY_CREATION_TASK_STATUS")
        FORBIDDEN_BY_CREATION_TASK_STATUS,

        @SerialName(value = "OBJECT_IS_LOCKED_OR_IN_USE")
        OBJECT_IS_LOCKED_OR_IN_USE,

        @SerialName(value = "MAXIMUM_NUMBER_OF_EVENT_RECEIVERS_REACHED")
        MAXIMUM_NUMBER_OF_EVENT_RECEIVERS_REACHED

    }

}
