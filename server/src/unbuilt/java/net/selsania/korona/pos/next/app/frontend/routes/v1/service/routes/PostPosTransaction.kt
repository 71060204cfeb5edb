/*
 * Voids or reverses a finished sales transaction for the calling POS. It validates the query
 * parameters source and action and the number parameter first. It then loads the transaction from
 * the cloud receipts API or from the local archive database, depending on source, and passes it to
 * TransactionManager.voidTransaction with the session's posId. Failures answer 400 with a
 * FailedServiceResponse, except two: an unknown source answers 400 with no body, and a missing
 * session throws.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import cloud.apiv3.client.receipts
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.handle
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionArchiveDao
import net.selsania.korona.pos.next.core.exceptions.IncompleteTransactionOperationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.QuerySource
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent

internal suspend fun RoutingContext.postPosTransaction() {
    // Names must match exactly, case included, so source=local finds no entry and the request ends
    // here with a bare 400.
    val source = call.request.queryParameters.let { params ->
        QuerySource.entries.firstOrNull { it.name == params["source"] }
            ?: return call.respond(HttpStatusCode.BadRequest)
    }

    // Without a session the handler throws a NextException carrying GENERAL_ERROR instead of
    // responding.
    val posId = (call.posSession()
        ?: throw NextException(
            "No value was present for type ${PosSession::class.simpleName}.",
            MessageKey.GENERAL_ERROR,
        )).posId
    // Read from call.parameters, whereas source and action are read only from the query string.
    val transactionNumber = call.parameters["number"]
    // A missing or unknown action is rejected before the transaction is looked up.
    val action = call.request.queryParameters["action"]
        ?.let { name -> PosTransactionReverseAction.entries.firstOrNull { it.name == name } }
        ?: run {
            call.response.status(HttpStatusCode.BadRequest)
            return call.respond(
                FailedServiceResponse(
                    cause = MessageKey.GENERAL_ERROR,
                    debugMessage = "no action provided",
                )
            )
        }
    // Checked after the action, so a request lacking both reports only the missing action.
    if (transactionNumber == null) {
        call.response.status(HttpStatusCode.BadRequest)
        return call.respond(
            FailedServiceResponse(
                cause = MessageKey.GENERAL_ERROR,
                debugMessage = "no transaction number provided",
            )
        )
    }

    val transaction = when (source) {
        QuerySource.BACKOFFICE -> {
            // Filters receipts by number with page size 1 and keeps the first hit. A null response
            // or empty results leaves the transaction null.
            val apiv3Receipt = Bootstrap.posNext.cloudApiClient.receipts.getReceipts {
                number = transactionNumber
                size = 1
            }?.results?.firstOrNull()

            apiv3Receipt?.let {
                SalesTransaction.fromApiv3(
                    apiv3 = it,
                    core = Bootstrap.posNext,
                )
            }
        }

        QuerySource.LOCAL -> {
            SalesTransactionArchiveDao.findOneByNumber(
                number = transactionNumber,
                db = Bootstrap.posNext.coreDatabase,
            )
        }
    } ?: run {
        // Reached when either source yields null, answering SALES_TRANSACTION_NOT_FOUND.
        call.response.status(HttpStatusCode.BadRequest)
        return call.respond(
            FailedServiceResponse(
                cause = MessageKey.SALES_TRANSACTION_NOT_FOUND,
                debugMessage = "transaction was not found",
            )
        )
    }

    // Resolved from Koin under the qualifier of Bootstrap.posNext, and .value resolves it at this
    // point.
    val transactionManager = KoinJavaComponent.inject<TransactionManager>(
        TransactionManager::class.java,
        Bootstrap.posNext.qualifier,
    ).value
    // The returns inside onSuccess and onFailure leave the whole handler, so a success answers 200
    // with no body and skips the failure branch. VOID voids the transaction, REVERSE books a
    // reversal of it.
    transactionManager.voidTransaction(transaction, posId, action == PosTransactionReverseAction.VOID)
        .onSuccess {
            return call.respond(HttpStatusCode.OK)
        }
        .onFailure {
            // Incomplete operations are first passed to handle with the posId, and are still
            // answered as 400 below.
            if (it is IncompleteTransactionOperationException) {
                it.handle(posId)
            }

            // The message key comes from a NextException, falling back to GENERAL_ERROR, and the
            // exception message becomes debugMessage.
            call.response.status(HttpStatusCode.BadRequest)
            return call.respond(
                FailedServiceResponse(
                    cause = (it as? NextException)?.key
                        ?: MessageKey.GENERAL_ERROR,
                    debugMessage = it.message,
                )
            )
        }
}
