/*
 * Reverses a sales transaction in response to an HTTP request. The request gives a source, an
 * action query parameter and a transaction number path parameter, and the POS id comes from the
 * session. Each missing input stops the request: the source and action checks run before the
 * number check, and most failures answer 400 with a FailedServiceResponse. The transaction is
 * loaded from the backoffice receipts API or the local archive database. It is then passed to
 * TransactionManager.voidTransaction, whose Result becomes either 200 or a 400 error body.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import cloud.apiv3.client.getReceipts
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import java.util.UUID
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionArchiveDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.QuerySource
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent

suspend fun RoutingContext.reverseTransaction() {
    // A missing or unknown source answers a bare 400 with no body, unlike the later checks.
    val source = call.request.queryParameters["source"]
        ?.let { name ->
            QuerySource.entries.firstOrNull { it.name == name }
        } ?: return call.respond(HttpStatusCode.BadRequest)

    // A missing session is not answered here; it throws a NextException with the general error
    // key.
    val id: UUID = call.posSession()?.posId ?: throw NextException(
        "No value was present for type ${PosSession::class.simpleName}.",
        MessageKey.GENERAL_ERROR,
    )

    val number = call.parameters["number"]
    val action = call.request.queryParameters["action"]?.let {
        // The action must equal a constant name exactly; a missing or unknown value gets the
        // FailedServiceResponse below.
        PosTransactionReverseAction.entries.firstOrNull { entry -> entry.name == it }
    } ?: run {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(
            FailedServiceResponse(
                cause = MessageKey.GENERAL_ERROR,
                debugMessage = "no action provided"
            )
        )
        return
    }

    if (number == null) {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(
            FailedServiceResponse(
                cause = MessageKey.GENERAL_ERROR,
                debugMessage = "no transaction number provided"
            )
        )
        return
    }

    // Any action other than VOID passes false, so voidTransaction is told this is not a void.
    val isVoid = action == PosTransactionReverseAction.VOID

    val transaction = when (source) {
        QuerySource.BACKOFFICE -> {
            val receiptsApi = Bootstrap.posNext.cloudApiClient.getReceipts()
            // The query matches on the number with a page size of 1, and only the first result is
            // converted. A null response or an empty result list leaves the transaction null,
            // which is answered as not found.
            val receipts = receiptsApi.getReceipts {
                this.number = number
                size = 1
            }
            receipts?.results?.firstOrNull()?.let { SalesTransaction.fromApiv3(it, Bootstrap.posNext) }
        }

        QuerySource.LOCAL -> {
            SalesTransactionArchiveDao.findOneByNumber(
                number,
                Bootstrap.posNext.coreDatabase
            )
        }
    }

    if (transaction == null) {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(
            FailedServiceResponse(
                cause = MessageKey.SALES_TRANSACTION_NOT_FOUND,
                debugMessage = "transaction was not found"
            )
        )
        return
    }

    // The delegate is lazy, so Koin resolves the manager under the posNext qualifier only when it
    // is first used.
    val transactionManager: TransactionManager by KoinJavaComponent.inject(
        TransactionManager::class.java,
        Bootstrap.posNext.qualifier
    )

    val result = transactionManager.voidTransaction(transaction, id, isVoid)

    result.exceptionOrNull()?.let {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(
            FailedServiceResponse(
                cause = (it as? NextException)?.key ?: MessageKey.GENERAL_ERROR,
                debugMessage = it.message
            )
        )
        return
    }

    // A success answers 200 with no body.
    result.onSuccess {
        call.respond(HttpStatusCode.OK)
    }
}
