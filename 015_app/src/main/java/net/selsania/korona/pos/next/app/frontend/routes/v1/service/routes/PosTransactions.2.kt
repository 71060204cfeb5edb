package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import cloud.apiv3.client.receipts
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionArchiveDao
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.Image
import net.selsania.korona.pos.next.model.app.message.PrintPreview
import net.selsania.korona.pos.next.model.app.message.QuerySource
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.receipt.ReceiptType
import org.koin.java.KoinJavaComponent

// Looks up a sales transaction by number (backoffice or local store) and responds with a PNG print preview.
internal suspend fun RoutingContext.handleGetPosTransaction() {
    // The source must exactly match a QuerySource name, case included; a missing or unknown value
    // answers 400 with no body.
    val source = call.request.queryParameters["source"]?.let { sourceString ->
        QuerySource.entries.firstOrNull { it.name == sourceString }
    } ?: return call.respond(HttpStatusCode.BadRequest)
    // A missing or unknown format falls back to RECEIPT instead of failing.
    val format = call.request.queryParameters["format"]?.let { formatString ->
        PosTransactionFormat.entries.firstOrNull { it.name == formatString }
    } ?: PosTransactionFormat.RECEIPT
    val transactionNumber = call.parameters["number"]
        ?: return call.response.status(HttpStatusCode.BadRequest).let {
            call.respond(FailedServiceResponse(MessageKey.SALES_TRANSACTION_NOT_FOUND, "no transaction number provided"))
        }
    // If neither source yields a transaction, the reply is 400 with SALES_TRANSACTION_NOT_FOUND.
    val transaction = when (source) {
        QuerySource.BACKOFFICE -> {
            Bootstrap.posNext.cloudApiClient.receipts.getReceipts {
                this.number = transactionNumber
                // Only the first match is used.
                size = 1
            }?.results?.firstOrNull()?.let { SalesTransaction.fromApiv3(it, Bootstrap.posNext) }
        }
        QuerySource.LOCAL -> {
            // The archive is checked first, so an archived transaction wins over a live one with
            // the same number; the live table is read only when the archive has no match.
            SalesTransactionArchiveDao.findOneByNumber(transactionNumber, Bootstrap.posNext.coreDatabase)
                ?: SalesTransactionDao.findOneByNumber(transactionNumber, Bootstrap.posNext.coreDatabase)
        }
    } ?: return call.response.status(HttpStatusCode.BadRequest).let {
        call.respond(FailedServiceResponse(MessageKey.SALES_TRANSACTION_NOT_FOUND, "sales transaction not found"))
    }
    val transactionManager = KoinJavaComponent.inject<TransactionManager>(
        TransactionManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    val preview = transactionManager.printPreviewSalesTransaction(
        transaction,
        if (format == PosTransactionFormat.GIFT_RECEIPT) ReceiptType.GIFT else null
    )
    call.respond(
        PrintPreview(
            Image(
                preview,
                EnumWrapper(Image.TypeEnum.PNG.name, arrayOf(Image.TypeEnum.PNG), Image.TypeEnum::class)
            ),
        )
    )
}
