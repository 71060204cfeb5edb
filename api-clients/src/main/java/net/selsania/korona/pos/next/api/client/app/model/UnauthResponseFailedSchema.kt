/*
 * Holds the required cause of an UnauthResponseFailed response, serialized under that name, as one
 * of three enum values.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "UnauthResponseFailed")
data class UnauthResponseFailedSchema (

    @SerialName(value = "cause") val cause: CauseEnum

) {

    /**
     * Values: DECOUPLING_FAILED, KORONA_STUDIO_POS_NOT_FOUND, PARK_POS_TRANSACTION_FAILED
     */
    enum class CauseEnum {
        /**
         * Each serial name matches its constant, so a cause string other than these three fails to
         * decode, because the field has no default.
         */
        @SerialName(value = "DECOUPLING_FAILED") DECOUPLING_FAILED,
        @SerialName(value = "KORONA_STUDIO_POS_NOT_FOUND") KORONA_STUDIO_POS_NOT_FOUND,
        @SerialName(value = "PARK_POS_TRANSACTION_FAILED") PARK_POS_TRANSACTION_FAILED
    }

}
