/*
 * Exposes a POST endpoint, `intra-day-statements`, that runs an intra-day statement for the
 * calling POS session. The route registration documents the request and response schemas and hands
 * each call to `handleIntraDayStatement`. The handler reads the session and the optional cash
 * countings, then looks up `EndOfDayStatementManager` through Koin. It turns the manager's result
 * into either a 200 with the statement or a 400 with a `FailedServiceResponse`.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.http.ContentType
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.route
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.post
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.EndOfDayStatement

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.CashCounting
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import net.selsania.korona.pos.next.model.core.MessageKey

import org.koin.java.KoinJavaComponent

suspend fun RoutingContext.handleIntraDayStatement() {
    // With no session the handler throws instead of answering with the 400 body built further
    // down.
    val session =
        this.call.posSession()
            ?: throw NextException(
                "No value was present for type ${PosSession::class.simpleName}.",
                MessageKey.GENERAL_ERROR,
            )
    // A missing or unreadable body is treated as "no countings"
    val countings =
        try {
            this.call.receive<CashCounting>()
        } catch (_: Throwable) {
            null
        }
    // The manager is resolved on every request, using the qualifier taken from
    // `Bootstrap.posNext`.
    val manager =
        KoinJavaComponent.inject<EndOfDayStatementManager>(
            EndOfDayStatementManager::class.java,
            Bootstrap.posNext.qualifier,
        ).value
    val paymentMethodCountings =
        countings?.counts?.associate {
            it.paymentMethodReference.toCoreReference() to it.amount
        } ?: emptyMap()
    val endOfDayStatement =
        manager.executeIntraDayStatement(
            session.posId,
            paymentMethodCountings,
        )

    if (endOfDayStatement.isFailure) {
        // If the failed result carries no exception, the handler returns without setting a status
        // or writing a body.
        val exception = endOfDayStatement.exceptionOrNull() ?: return
        this.call.response.status(HttpStatusCode.BadRequest)
        this.call.respond(
            FailedServiceResponse(
                if (exception is NextException) {
                    exception.key
                } else {
                    MessageKey.GENERAL_ERROR
                },
                exception.message,
            ),
        )
        return
    }

    this.call.response.status(HttpStatusCode.OK)
    // This is reached only when `isFailure` was false, so `getOrThrow` returns the statement here.
    this.call.respond(endOfDayStatement.getOrThrow())
}

fun Route.routeServiceApiIntraDayStatements() {

    route("intra-day-statements") {
        // The empty path binds the POST to `intra-day-statements` itself. The first lambda only
        // describes the endpoint for the docs, and the second one handles the call.
        post("", {
            tags = listOf("service")
            description = "Endpoint for retrieving intra day statement information for the pos (X-Report)"
            operationId = "postIntraDayStatements"
            securitySchemeName = "pos-bearer-auth"
            request {
                body<CashCounting> {
                    mediaType(ContentType.Application.Json)
                    description = "The cash counting for each payment method, that is required."
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                    body<EndOfDayStatement> {
                        mediaType(ContentType.Application.Json)
                        description = "The result of the intra day statement"
                    }
                }
                HttpStatusCode.BadRequest to {
                    description = "Bad Request"
                    body<FailedServiceResponse> {
                        mediaType(ContentType.Application.Json)
                        description = "The identifier for what gone wrong"
                    }
                }
            }
        }, { handleIntraDayStatement() })
    }
}
