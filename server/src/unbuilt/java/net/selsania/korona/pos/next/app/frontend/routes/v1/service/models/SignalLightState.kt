/*
 * Wraps a SignalLightDevice state in a serializable object.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.devices.signallight.SignalLightDevice

/**
 * The fixed SerialName keeps the serialized type name independent of the Kotlin class name.
 */
@Serializable
@SerialName("SignalLightState")
data class SignalLightState(
    val signalLightState: SignalLightDevice.SignalLightState
)
