/*
 * Wraps SignalLightDevice.SignalLightState in a serializable SignalLightState object, so the state
 * is serialized as a single named field.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.devices.signalLight.SignalLightDevice

@Serializable
@SerialName("SignalLightState")
data class SignalLightState(
    val signalLightState: SignalLightDevice.SignalLightState,
)
