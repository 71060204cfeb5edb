/*
 * Runs the end-of-day statement for the session's point of sale, optionally with a cash count from
 * the request body, and reports the outcome. The body's counts become a map keyed by core payment
 * method reference, which goes to the EndOfDayStatementManager taken from Koin with the app's
 * qualifier. The manager's Result then decides between a 200 carrying the statement and a 400
 * carrying a FailedServiceResponse.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf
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

suspend fun RoutingContext.endOfDayStatementsPost() {
    val posId = (posSession(call)
        ?: throw NextException(
            "No value was present for type ${PosSession::class.simpleName}.",
            MessageKey.GENERAL_ERROR
        )).posId

    // A missing or unreadable body means no cash counting
    val cashCounting = runCatching {
        // A null body is turned into the same exception as an unreadable one, so runCatching
        // yields null in both cases.
        call.receiveNullable<CashCounting>() ?: throw CannotTransformContentToTypeException(typeOf<CashCounting>())
    }.getOrNull()
    val endOfDayStatement = KoinJavaComponent.inject<EndOfDayStatementManager>(EndOfDayStatementManager::class.java, Bootstrap.posNext.qualifier).value.executeEndOfDayStatement(
        posId = posId,
        cashCountingByPaymentMethodId = cashCounting?.counts
            ?.associate { it.paymentMethodReference.toCoreReference() to it.amount }
            ?: mapOf()
    )
    endOfDayStatement.fold(
        onSuccess = {
            call.response.status(HttpStatusCode.OK)
            call.respond(it)
        },
        onFailure = {
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(
                FailedServiceResponse(
                    cause = when (it) {
                        is NextException -> it.key
                        else -> MessageKey.GENERAL_ERROR
                    }, debugMessage = it.message
                )
            )
        }
    )
}
