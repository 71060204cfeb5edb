/*
 * Asks the app service to set the signal light to error; when the client or service is null, no
 * request is sent.
 */
package net.selsania.korona.pos.next.scoClient.views.attendant

import net.selsania.korona.pos.next.api.client.app.model.SignalLightStateSchema
import net.selsania.korona.pos.next.scoClient.ScoUI

/**
 * Sets signal light state to error
 */
suspend fun signalLightError(scoUI: ScoUI) {
    val posNextAppApiClient = scoUI.posNextAppApiClient.value
    posNextAppApiClient?.service?.postUtilSignalLightState(SignalLightStateSchema(SignalLightStateSchema.SignalLightStateEnum.ERROR))
}
