/*
 * Reprints an archived sales transaction for the POS tied to the current session. Query parameters
 * select the lookup source, the receipt format and the payment terminal print mode, and the path
 * parameter gives the transaction number. The transaction is loaded from the local archive
 * database or from the cloud receipts API, then passed to TransactionManager for reprinting. A
 * missing or unknown source, a missing number or an unfound transaction ends with 400, as does a
 * failed reprint.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import cloud.apiv3.client.receipts
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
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
import net.selsania.korona.pos.next.print.next.models.receipt.ReceiptType
import org.koin.java.KoinJavaComponent

internal suspend fun RoutingContext.reprintPosTransaction() {
    // The source must match a QuerySource entry name exactly, case included; an absent or
    // unmatched value responds 400 with no body and returns.
    val querySource = call.request.queryParameters["source"]
        ?.let {
            QuerySource.entries.find { source -> source.name == it }
        } ?: let {
        call.respond(HttpStatusCode.BadRequest)
        return
    }

    // Unlike source, an unknown format does not reject the request: a missing or non-matching
    // value such as lowercase "gift_receipt" falls back to RECEIPT.
    val posTransactionFormat = call.request.queryParameters["format"]
        ?.let {
            PosTransactionFormat.entries.find { format -> format.name == it }
        }
        ?: PosTransactionFormat.RECEIPT

    // Without a session this throws NextException instead of responding, so the error response is
    // left to whatever handles exceptions for the route.
    val posId = (
        call.posSession()
            ?: throw NextException(
                "No value was present for type ${PosSession::class.simpleName}.",
                MessageKey.GENERAL_ERROR,
            )
        ).posId
    val transactionNumber = call.parameters["number"]
        ?: let {
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(
                FailedServiceResponse(
                    cause = MessageKey.SALES_TRANSACTION_NOT_FOUND,
                    debugMessage = "no transaction number provided",
                )
            )
            return
        }

    // A missing or non-matching print mode falls back to NONE.
    val transactionPaymentTerminalPrintMode =
        TransactionManager.PaymentTerminalReceiptPrintMode.entries.find {
            it.name == call.request.queryParameters["paymentTerminalReceiptPrintMode"]
        }
            ?: TransactionManager.PaymentTerminalReceiptPrintMode.NONE

    val salesTransaction: SalesTransaction? = when (querySource) {
        QuerySource.LOCAL -> {
            SalesTransactionArchiveDao.findOneByNumber(
                number = transactionNumber,
                dbCore = Bootstrap.posNext.coreDatabase,
            )
        }

        // Requests a single result filtered by number and converts the first one; a null response,
        // null results or an empty list all yield null and reach the not-found branch below.
        QuerySource.BACKOFFICE ->
            Bootstrap.posNext.cloudApiClient.receipts.getReceipts {
                number = transactionNumber
                size = 1
            }?.results?.firstOrNull()?.let {
                SalesTransaction.fromApiv3(
                    input = it,
                    posNext = Bootstrap.posNext,
                )
            }
    }

    if (salesTransaction == null) {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(
            FailedServiceResponse(
                cause = MessageKey.SALES_TRANSACTION_NOT_FOUND,
                debugMessage = "sales transaction not found",
            )
        )
        return
    }

    val posNext = Bootstrap.posNext
    // TransactionManager is resolved from Koin using the posNext qualifier on every request.
    val transactionManager: TransactionManager =
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
    val receiptType = when (posTransactionFormat) {
        PosTransactionFormat.RECEIPT -> ReceiptType.RECEIPT
        PosTransactionFormat.GIFT_RECEIPT -> ReceiptType.GIFT
    }
    val result = transactionManager.reprintSalesTransaction(
        posId = posId,
        salesTransaction = salesTransaction,
        receiptType = receiptType,
        paymentTerminalReceiptPrintMode = transactionPaymentTerminalPrintMode,
    )
    // A successful Result carries no exception, so only this 200 response is sent.
    if (result.isSuccess) {
        call.respond(HttpStatusCode.OK)
    }
    // On failure the response is 400, with the NextException key as cause, or GENERAL_ERROR for
    // any other exception type.
    result.exceptionOrNull()?.let { exception ->
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(
            FailedServiceResponse(
                cause = (exception as? NextException)?.key ?: MessageKey.GENERAL_ERROR,
                debugMessage = exception.message,
            )
        )
    }
}
