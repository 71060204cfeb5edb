/*
 * Checks a counted amount for one payment method against the end-of-day statement of the POS in
 * the caller's session. The session is resolved first, then the body is parsed, then the
 * end-of-day manager is fetched from Koin, and its result is folded into either a 200 result or a
 * 400 failure response.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.CheckDifferencePaymentMethod
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.CheckDifferencePaymentMethodResult
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import net.selsania.korona.pos.next.core.utils.extensions.key
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent

suspend fun RoutingContext.checkDifferencePaymentRoute() {
    // A missing session throws rather than responding, so that error propagates out of this route
    // instead of producing a response here.
    val posSession = posSession(call)
        ?: throw NextException("No value was present for type ${PosSession::class.simpleName}.", MessageKey.GENERAL_ERROR)
    val posId = posSession.posId
    val checkDifferencePaymentMethod = try {
        // A null body is turned into an exception so it reaches the same catch; any throwable from
        // parsing, including this one, ends in a 400 with a fixed message.
        call.receiveNullable<CheckDifferencePaymentMethod>()
            ?: throw CannotTransformContentToTypeException(typeInfo<CheckDifferencePaymentMethod>().kotlinType!!)
    } catch (_: Throwable) {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(FailedServiceResponse(MessageKey.GENERAL_ERROR, "Body cannot be parsed"))
        // Returning here keeps the manager from being called without a parsed body.
        return
    }
    // The manager is resolved on each request, using the qualifier from Bootstrap.posNext.
    val endOfDayManager: EndOfDayStatementManager = KoinJavaComponent.inject<EndOfDayStatementManager>(
        EndOfDayStatementManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    endOfDayManager.checkCashCounting(
        posId = posId,
        paymentMethodReference = checkDifferencePaymentMethod.paymentMethodReference.toCoreReference(),
        amount = checkDifferencePaymentMethod.amount
    ).fold(
        {
            call.response.status(HttpStatusCode.OK)
            // The manager's success value is wrapped unchanged in the result model.
            call.respond(CheckDifferencePaymentMethodResult(it))
        }, {
            // Manager failures also answer 400, carrying the error's key and message.
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(FailedServiceResponse(it.key(), it.message))
        }
    )
}
