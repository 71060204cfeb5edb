/*
 * Describes a precondition-failed error payload for kotlinx.serialization; every property defaults
 * to null, so keys missing from the input decode as null.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "PreconditionFailedError")

data class PreconditionFailedErrorSchema(
    @SerialName(value = "code") val code: CodeEnum? = null,
    @SerialName(value = "groupSize") val groupSize: Long? = null,
    @SerialName(value = "message") val message: String? = null,
){
    enum class CodeEnum {
    /**
     * This is the only accepted code, so with default Json settings any other code string fails
     * decoding.
     */
    @SerialName(value = "GROUP_TICKET_VALIDATION_FAILED") GROUP_TICKET_VALIDATION_FAILED,
    }
}
