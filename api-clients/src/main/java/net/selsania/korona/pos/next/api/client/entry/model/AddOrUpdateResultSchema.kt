/*
 * Decodes one add-or-update result record with kotlinx.serialization, pairing an action and a
 * status with an optional message and model reference.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so keys missing from the input decode as null instead of
 * failing.
 */
@Serializable
@SerialName(value = "AddOrUpdateResult")
data class AddOrUpdateResultSchema(
    val action: ActionEnum? = null,
    val message: String? = null,
    val modelReference: ModelReferenceSchema? = null,
    val referenceIdOrIndex: String? = null,
    val status: StatusEnum? = null
) {

    /**
    * Values: ADDED,UPDATED,NONE
    */
    enum class ActionEnum {
        /**
         * Each constant matches only its exact upper-case wire string.
         */
        @SerialName(value = "ADDED") ADDED,
        @SerialName(value = "UPDATED") UPDATED,
        @SerialName(value = "NONE") NONE
    }        

    /**
    * Values: ERROR,OK
    */
    enum class StatusEnum {
        @SerialName(value = "ERROR") ERROR,
        @SerialName(value = "OK") OK
    }
}
