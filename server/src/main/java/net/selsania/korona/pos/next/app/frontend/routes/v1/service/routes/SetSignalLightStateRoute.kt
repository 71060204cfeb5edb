/*
 * Sets the signal light state for the POS linked to the caller's session and answers 200 with no
 * body. The POS id is read from the session first, so a call without a session throws
 * NextException before the body is read; a body that cannot be parsed ends the call with 400 and a
 * FailedServiceResponse.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.SignalLightState
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent

class SetSignalLightStateRoute {
    suspend fun handle(context: RoutingContext) {
        val posId = (context.call.posSession() ?: throw NextException(
            "No value was present for type ${PosSession::class.simpleName}.",
            MessageKey.GENERAL_ERROR
        )).posId

        val setSignalLightStateRequest: SignalLightState = runCatching {
            // A null body is turned into the same exception as a failed conversion, so both reach
            // the 400 branch below.
            context.call.receiveNullable<SignalLightState>() ?: throw CannotTransformContentToTypeException(
                typeOf<SignalLightState>()
            )
        }.getOrElse {
            // An unreadable body is answered with 400 instead of propagating the error
            return context.call.run {
                response.status(HttpStatusCode.BadRequest)
                respond(FailedServiceResponse(MessageKey.GENERAL_ERROR, "Body cannot be parsed"))
            }
        }

        // DeviceManager is looked up from Koin on each call, using the qualifier held by
        // Bootstrap.posNext.
        val deviceManager = KoinJavaComponent.inject<DeviceManager>(
            DeviceManager::class.java,
            Bootstrap.posNext.qualifier
        ).value
        deviceManager.setSignalLightState(posId, setSignalLightStateRequest.signalLightState)

        context.call.respond(HttpStatusCode.OK)
    }
}
