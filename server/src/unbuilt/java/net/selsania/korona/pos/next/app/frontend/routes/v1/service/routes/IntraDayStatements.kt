/*
 * Exposes a POST endpoint that runs an intra-day (X-Report) statement for the calling POS. The
 * handler takes the POS id from the request session and reads an optional cash counting body. It
 * turns that body into a map from core payment method reference to amount, and hands both to an
 * EndOfDayStatementManager resolved from Koin. The manager's result decides the reply: the
 * statement with 200, or a FailedServiceResponse with 400.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.route

import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.post
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.postransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.CashCounting
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.EndOfDayStatement
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import net.selsania.korona.pos.next.model.core.MessageKey

import org.koin.java.KoinJavaComponent

fun Route.routeServiceApiIntraDayStatements() {

    route("intra-day-statements") {
        // The empty path puts the endpoint on the intra-day-statements route itself; the first
        // lambda only describes the endpoint for the API docs, while the trailing one handles the
        // call.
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
        }) {
            // A missing session throws out of the handler instead of taking the 400 path below.
            val posId = (call.posSession()
                ?: throw NextException(
                    "No value was present for type ${PosSession::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )).posId
            // a missing or unreadable body counts as no cash counting
            val body = kotlin.runCatching { call.receive<CashCounting>() }.getOrNull()
            // inject yields a lazy holder; reading value resolves the manager right away, on each
            // request, under the qualifier of Bootstrap.posNext.
            val endOfDayStatementManager: EndOfDayStatementManager = KoinJavaComponent.inject<EndOfDayStatementManager>(
                EndOfDayStatementManager::class.java,
                Bootstrap.posNext.qualifier
            ).value
            // Counts with the same converted reference collapse, and the later one wins: amounts
            // 10 then 5 for one method leave 5. A null body or null counts gives an empty map.
            val cashCounting = body?.counts?.associate { it.paymentMethodReference.toCoreReference() to it.amount } ?: emptyMap()
            val result = endOfDayStatementManager.executeIntraDayStatement(posId, cashCounting)
            result
                .onFailure {
                    call.response.status(HttpStatusCode.BadRequest)
                    // Errors that are not a NextException are reported under GENERAL_ERROR, and
                    // their message may be null.
                    call.respond(
                        FailedServiceResponse(
                            key = (it as? NextException)?.key ?: MessageKey.GENERAL_ERROR,
                            value = it.message
                        )
                    )
                }
                .onSuccess {
                    call.response.status(HttpStatusCode.OK)
                    call.respond(it)
                }
        }
    }

}
