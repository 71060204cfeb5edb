package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Holds a signal light state.
 *
 * @param signalLightState The current signal light state.
 */
@Serializable
@SerialName("SignalLightState")
data class SignalLightStateSchema(
    val signalLightState: SignalLightStateEnum
) {
    /**
     * Possible signal light states.
     *
     * Values: ERROR,OFF,OK,WARNING
     */
    enum class SignalLightStateEnum {
        /**
         * Explicit serial names fix each JSON string, so a constant can be renamed in Kotlin
         * without changing the wire value.
         */
        @SerialName(value = "ERROR") ERROR,
        @SerialName(value = "OFF") OFF,
        @SerialName(value = "OK") OK,
        @SerialName(value = "WARNING") WARNING
    }

}
