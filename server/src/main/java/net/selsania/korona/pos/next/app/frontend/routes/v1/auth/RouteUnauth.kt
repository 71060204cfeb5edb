/*
 * Handles a POST that decouples the POS behind the caller's session: it reads the session, looks
 * up the coupled POS record in the core database and asks the PosManager to decouple it. A missing
 * session throws a NextException. A missing record, or any of three failure results, is answered
 * with 400 and an UnauthResponseFailed cause. A successful decoupling returns 200 with no body.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.auth

import ch.qos.logback.classic.Logger

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.Route

import kotlin.collections.listOf

import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.post
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.model.app.message.UnauthResponseFailed
import net.selsania.korona.pos.next.model.app.message.UnauthResponseFailedCause
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.shared.utils.getLogger

import org.koin.java.KoinJavaComponent

/**
 * Relative path segment, so the full URL depends on the route this extension is installed under.
 */
const val ROUTE_V1_UNAUTH = "unauth"

val UNAUTH_LOG: Logger = "RouteUnauth".getLogger()

/**
 * In the request we expect a Header (key: "Authorization", value: "Bearer <token>") which
 * contains the token from the pos authentication.
 */
fun Route.routeUnauth() {
    // The first block only feeds the API documentation (tags, security scheme, response shapes);
    // the trailing lambda is the actual handler.
    post(ROUTE_V1_UNAUTH, {
        description = "Unregister pos in server and decouple pos in backoffice"
        tags = listOf("auth")
        operationId = "postUnauth"
        securitySchemeName = "pos-bearer-auth"
        response {
            HttpStatusCode.OK to {
                description = "Success"
            }
            HttpStatusCode.BadRequest to {
                description = "Failure"
                body<UnauthResponseFailed> {
                    description = "The result of a failed decoupling."
                }
            }
        }
    }) {
        val session = call.posSession()
            ?: throw NextException(
                "No value was present for type ${PosSession::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )

        // The session's posId is the lookup key; null means this POS has no coupled record, so
        // there is nothing to decouple.
        val foundPos = CoupledPosDao.findOneByPosId(session.posId, Bootstrap.posNext.coreDatabase)

        if (foundPos == null) {
            // The status is set before respond so the error body goes out as 400 instead of the
            // default 200.
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(UnauthResponseFailed( UnauthResponseFailedCause.KORONA_STUDIO_POS_NOT_FOUND))

            // Returning here keeps the handler from going on to decouple or sending a second
            // response.
            return@post
        }

        UNAUTH_LOG.debug("Decoupling of {}", foundPos.posId)

        // The qualifier selects the PosManager bound for this application instance, and value
        // resolves the lazy injection at once.
        val posManager = KoinJavaComponent.inject<PosManager>(
            PosManager::class.java,
            Bootstrap.posNext.qualifier
        ).value

        val result = posManager.decoupling(
            foundPos.posId,
            foundPos.coupledId.toString(),
            true,
            Bootstrap.posNext.coupledPosInfoPath
        )

        UNAUTH_LOG.debug("Decoupling of {}, result: {}", foundPos.posId, result)

        // Each listed failure result maps to the UnauthResponseFailedCause of the same name,
        // always with status 400.
        if (result != PosManager.DecouplingResult.SUCCESS) {
            when (result) {
                PosManager.DecouplingResult.DECOUPLING_FAILED -> {
                    call.response.status(HttpStatusCode.BadRequest)
                    call.respond(UnauthResponseFailed(UnauthResponseFailedCause.DECOUPLING_FAILED))
                }
                PosManager.DecouplingResult.PARK_POS_TRANSACTION_FAILED -> {
                    call.response.status(HttpStatusCode.BadRequest)
                    call.respond(UnauthResponseFailed(UnauthResponseFailedCause.PARK_POS_TRANSACTION_FAILED))
                }
                PosManager.DecouplingResult.KORONA_STUDIO_POS_NOT_FOUND -> {
                    call.response.status(HttpStatusCode.BadRequest)
                    call.respond(UnauthResponseFailed(UnauthResponseFailedCause.KORONA_STUDIO_POS_NOT_FOUND))
                }
                else -> {
                }
            }

            return@post
        }

        // Only reached when the result is SUCCESS.
        return@post call.respond(HttpStatusCode.OK)
    }
}
