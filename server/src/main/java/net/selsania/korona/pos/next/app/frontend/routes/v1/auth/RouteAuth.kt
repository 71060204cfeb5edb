/*
 * Handles the POST "auth" endpoint, which couples a pos with the backoffice and returns a freshly
 * signed JWT. The pos is identified by the token in the request body. The handler checks the
 * coupling rate limit, loads the pos from the object cache or the master data database, and
 * gathers system information. It then passes everything to PosManager.coupling. A failure cause
 * becomes a 400 response; on success the pos's websocket is marked pending and closed, the JWT is
 * sent, a rate limit starts and the Pos store is refreshed.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.auth

import ch.qos.logback.classic.Logger
import cloud.apiv3.model.Pos
import cloud.apiv3.store.dao.PosDao
import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.origin
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import java.util.UUID
import kotlinx.uuid.toJavaUUID
import kotlinx.uuid.toUUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.core.utils.CoupledClientSystemInformation
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.shared.utils.getLogger
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.post
import org.koin.java.KoinJavaComponent

/**
 * Serves as both the path segment and the swagger tag of the endpoint.
 */
const val ROUTE_V1_AUTH = "auth"

val AUTH_LOG: Logger = "RouteAuth".getLogger()

/**
 * The first lambda only documents the request and response shapes for swagger; the trailing lambda
 * is the actual handler.
 */
fun Route.routeAuth() = post(ROUTE_V1_AUTH, {
    description = "Register pos in server and couple pos in backoffice"
    tags = listOf(ROUTE_V1_AUTH)
    operationId = "postAuth"
    request {
        body<AuthRequest> {
            mediaType(ContentType.Application.Json)
        }
    }
    response {
        HttpStatusCode.OK to {
            description = "Success"
            body(AuthResponseSuccess::class) {
                mediaType(ContentType.Application.Json)
            }
        }
        HttpStatusCode.BadRequest to {
            description = "Failure"
            body(AuthResponseFailed::class) {
                mediaType(ContentType.Application.Json)
            }
        }
    }
}) {
    val request = call.receive<AuthRequest>()

    AUTH_LOG.info("received auth request from: ${request.token}")

    // Checked by the raw request token before any key generation or database work, so a limited
    // pos gets a 400 with COUPLING_RATE_LIMIT at no further cost.
    if (Bootstrap.couplingRateLimit.isPosRateLimited(request.token)) {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(
            AuthResponseFailed(
                cause = AuthResponseFailedCause.COUPLING_RATE_LIMIT
            )
        )
        return@post
    }

    val couplingId = UUID.randomUUID()

    // The signing key is the token joined with a random UUID and is dropped after signing. The JWT
    // carries no claims, and the same string goes to coupling and back to the client.
    val algorithm = Algorithm.HMAC512("${request.token}${UUID.randomUUID()}")
    val jwt = JWT.create().sign(algorithm)

    // Resolved with the qualifier of Bootstrap.posNext, so the manager bound to that instance is
    // used.
    val posManager = KoinJavaComponent.inject<PosManager>(
        PosManager::class.java,
        Bootstrap.posNext.qualifier
    ).value

    // Resolve the pos from the object cache first, falling back to the master data database
    val posId = request.token.toUUID().toJavaUUID()
    val posNext = Bootstrap.posNext
    // The cache is used only when Pos is registered in objectsToCache; the as? cast turns a
    // missing or non-Pos entry into null.
    val cachedPos = if (posNext.objectsToCache.containsKey(Pos::class)) {
        posNext.objectsToCache[Pos::class]?.getOrNull(posId) as? Pos
    } else {
        null
    }
    // A database hit is written back into the cache. If neither source has the pos, NextException
    // is thrown before coupling and no response is sent from this handler.
    val pos = cachedPos ?: PosDao.getById(posId, posNext.masterDataDatabase)?.also { computed ->
        if (posNext.objectsToCache.containsKey(Pos::class)) {
            posNext.objectsToCache[Pos::class]?.put(posId, computed)
        }
    } ?: throw NextException("Entry with $posId not found in table ${PosDao.tableName}", MessageKey.GENERAL_ERROR)

    // With Kotlin map plus, the pos.next.* entries on the right win over any equal keys from
    // getInformation. Only the version property gets a default, "unspecified".
    val additionalInfo = CoupledClientSystemInformation(
        pos,
        CoupledClientSystemInformation.assembleRevisionMap(
            Bootstrap.posNext
        )
    ).getInformation() + mapOf(
        "pos.next.name" to Bootstrap.config.application.name,
        "pos.next.version" to System.getProperty("pos.next.version", "unspecified"),
        "pos.next.java.version" to System.getProperty("java.version"),
        "pos.next.java.vendor" to System.getProperty("java.vendor"),
        "pos.next.os.name" to System.getProperty("os.name"),
        "pos.next.os.version" to System.getProperty("os.version"),
        "pos.next.client.ip" to call.request.origin.remoteAddress
    )

    // A new coupling id is generated for every request, including retries for the same token.
    val couplingResult = posManager.coupling(
        request.token,
        couplingId,
        jwt,
        Bootstrap.posNext.coupledPosInfoPath,
        additionalInfo
    )

    when (couplingResult) {
        is PosManager.CouplingResult.Failure -> {
            AUTH_LOG.error("coupling with token ${request.token} failed, reason: ${couplingResult.cause}")
            // The status is set first so that the following respond sends 400 instead of the
            // default 200.
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(
                AuthResponseFailed(
                    cause = when (couplingResult.cause) {
                        // Each named cause maps to the AuthResponseFailedCause of the same name;
                        // any other cause reaches the else branch and is reported as
                        // ALREADY_COUPLED.
                        PosManager.CouplingResult.Failure.Cause.NOT_FOUND -> AuthResponseFailedCause.NOT_FOUND
                        PosManager.CouplingResult.Failure.Cause.NOT_ACTIVE -> AuthResponseFailedCause.NOT_ACTIVE
                        PosManager.CouplingResult.Failure.Cause.COUPLING_FAILED -> AuthResponseFailedCause.COUPLING_FAILED
                        PosManager.CouplingResult.Failure.Cause.ALREADY_COUPLED -> AuthResponseFailedCause.ALREADY_COUPLED
                        PosManager.CouplingResult.Failure.Cause.WRONG_POS_TYPE -> AuthResponseFailedCause.WRONG_POS_TYPE
                        else -> AuthResponseFailedCause.ALREADY_COUPLED
                    }
                ))
            return@post
        }

        is PosManager.CouplingResult.Success -> {
            val success = couplingResult
            AUTH_LOG.info("coupling of pos ${success.posId} successful, updating store...")

            // Marking the pos pending before closing its socket brackets the close, respond and
            // store update; the finally block clears the mark.
            WebsocketPos.onCouplingPending(success.posId)
            try {
                WebsocketPos.close(success.posId)

                call.respond(AuthResponseSuccess(jwt))

                // The limit starts only after the response has been sent and is keyed by the
                // coupled pos id as a string.
                Bootstrap.couplingRateLimit.startPosRateLimit("${success.posId}")
                Bootstrap.posNext.updateCloudApiStore(Pos::class)
            } finally {
                // Runs even when the close, respond or store update throws, so the pending state
                // does not linger.
                WebsocketPos.onCouplingComplete(success.posId)
            }
            AUTH_LOG.info("coupling of pos ${success.posId} completed")
        }
    }
}
