/*
 * Serializable bad-request error payload pairing an optional message with an optional code limited
 * to a fixed enum; both default to null, so either may be absent.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("BadRequestError")
@Serializable

data class BadRequestErrorSchema (

    @SerialName("code")
    val code: BadRequestErrorSchema.CodeEnum? = null,

    @SerialName("message")
    val message: kotlin.String? = null

) {

    /**
     * Each constant reads and writes as the exact string in its SerialName annotation.
     */
    enum class CodeEnum {
        @SerialName(value = "INVALID_MODEL_PROPERTY") INVALID_MODEL_PROPERTY,
        @SerialName(value = "NUMBER_ALREADY_IN_USE") NUMBER_ALREADY_IN_USE,
        @SerialName(value = "TOKEN_INVALID") TOKEN_INVALID,
        @SerialName(value = "INVALID_JSON") INVALID_JSON,
    }

}
