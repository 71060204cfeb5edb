/*
 * Kotlinx-serialization model of a not-found error body, where both fields may be absent and
 * decode as null, and the code is one of three enum constants.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sets the serial descriptor name, not a JSON key.
 */
@SerialName(value = "NotFoundError")

@Serializable

public data class NotFoundErrorSchema (

    @SerialName(value = "code")
    val code: NotFoundErrorSchema.CodeEnum? = null,

    @SerialName(value = "message")
    val message: kotlin.String? = null

)  {

    /**
     * Values: ID_NOT_FOUND,IMAGE_NOT_FOUND,NUMBER_NOT_FOUND
     */
    public enum class CodeEnum {

        /**
         * Wire strings equal the constant names, and any other code string fails decoding under
         * default Json settings.
         */
        @SerialName(value = "ID_NOT_FOUND")
        ID_NOT_FOUND,

        @SerialName(value = "IMAGE_NOT_FOUND")
        IMAGE_NOT_FOUND,

        @SerialName(value = "NUMBER_NOT_FOUND")
        NUMBER_NOT_FOUND;
    }

}
