/*
 * Registers the service API's pos-transactions endpoints by pairing an OpenAPI description lambda
 * with a handler for each route, and implements the parked listing and print-preview logic behind
 * two of them. For the parked list, respondPosTransactions reads and defaults the query parameters
 * and decodes the JSON filters. It then calls SalesTransactionDao.getPageNotLocked, which builds
 * one Exposed query, counts it and then fetches one page in a second transaction, and
 * toServicePage shapes the result for the response. For print preview, handleGetPosTransaction
 * checks source, format and number, loads the transaction from the cloud API or the local stores,
 * and renders it through a TransactionManager resolved from Koin.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import cloud.apiv3.model.Receipt
import cloud.apiv3.model.ResultList
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.OffsetDateTime
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.OpenApiRequest
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.OpenApiRoute
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.get
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.post
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.JsonFilter
import net.selsania.korona.pos.next.app.backend.utils.jsonFilterQueryParameter
import net.selsania.korona.pos.next.app.backend.utils.process
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.ServicePageSortDirection
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.ServicePagePosTransaction
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.data.store.dao.models.Page
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.model.app.message.PrintPreview
import net.selsania.korona.pos.next.model.app.message.QuerySource
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SortOrder
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlinx.serialization.decodeFromString
import cloud.apiv3.client.receipts
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionArchiveDao
import net.selsania.korona.pos.next.model.app.message.Image
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.receipt.ReceiptType
import org.koin.java.KoinJavaComponent

/**
 * Shared by the booked, void, print-preview and reprint descriptions; handleGetPosTransaction
 * enforces the same rule by answering 400 when source is missing or is not an exact QuerySource
 * name.
 */
private fun OpenApiRequest.querParameterSource() {
    queryParameter<QuerySource>("source") {
        description = "source of the pos transaction (BACKOFFICE: online, LOCAL: offline)"
        required = true
    }
}

/**
 * Optional here because handleGetPosTransaction falls back to RECEIPT when format is absent or
 * does not match a PosTransactionFormat name exactly.
 */
private fun OpenApiRequest.querParameterFormat() {
    queryParameter<PosTransactionFormat>("format") {
        description = "format of the pos transaction (default RECEIPT)"
        required = false
    }
}

/**
 * Each endpoint is built the same way: a lambda fills in tags, security scheme, operationId,
 * parameters and responses, and get or post registers it together with the handler that does the
 * work.
 */
fun Route.routeServiceApiPosTransactions() {
    route("pos-transactions") {
        val parked: OpenApiRoute.() -> Unit = {
            description = "Endpoint for fetching parked pos transactions"
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "getPosTransactionsParked"

            request {
                queryParameter<Int>("page") {
                    description = "number of the page to fetch (default: 1)"
                }
                queryParameter<Int>("size") {
                    description = "amount of objects to return per page (default: 100)"
                }
                queryParameter<String>("number") {
                    description = "number of the related object (equal)"
                }
                queryParameter<String>("sort") {
                    // The listed values come from sortValues, the same list respondPosTransactions
                    // checks the incoming sort key against, so the docs and the accepted keys stay
                    // in step.
                    description = "attribute to sort by, available values : ${sortValues.joinToString()}"
                }
                queryParameter<ServicePageSortDirection>("sortDirection") {
                    description = "sort direction (default: ${ServicePageSortDirection.DESCENDING})"
                }
                jsonFilterQueryParameter()
            }

            response {
                HttpStatusCode.OK to {
                    description = "Success"
                    body(ServicePagePosTransaction::class) {
                        mediaType(ContentType.Application.Json)
                    }
                }
                HttpStatusCode.BadRequest to {
                    description = "Failure"
                }
            }
        }

        get("parked", parked, parkedHandler())

        // Same paging, number and sort parameters as the parked endpoint, plus source, point of
        // sale, organizational unit, count skipping and a finish-time range.
        val booked: OpenApiRoute.() -> Unit = {
            description = "Endpoint for fetching booked pos transactions from the backoffice or local cache. " +
                    "(Receipt Archive)"
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "getPosTransactionsBooked"

            request {
                querParameterSource()
                queryParameter<Int>("page") {
                    description = "number of the page to fetch (default: 1)"
                }
                queryParameter<Int>("size") {
                    description = "amount of objects to return per page (default: 100)"
                }
                queryParameter<String>("number") {
                    description = "number of the related object (equal)"
                }
                queryParameter<UUID>("posId") {
                    description = "the id of the point of sale to filter by"
                }
                queryParameter<UUID>("organizationalUnitId") {
                    description = "the id of the organizational unit to filter by"
                }
                queryParameter<String>("sort") {
                    description = "attribute to sort by, available values : ${sortValues.joinToString()}"
                }
                queryParameter<ServicePageSortDirection>("sortDirection") {
                    description = "sort direction (default: ${ServicePageSortDirection.DESCENDING})"
                }
                queryParameter<Boolean>("skipCount") {
                    description = "skips count for more performance, pagesTotal and resultsTotal will be set to -1 " +
                            "(default: false)"
                }
                queryParameter<OffsetDateTime>("finishTimeStart") {
                    description = "from this finish time onwards"
                }
                queryParameter<OffsetDateTime>("finishTimeEnd") {
                    description = "until this  finish time"
                }
            }

            response {
                HttpStatusCode.OK to {
                    description = "Success"
                    body(ServicePagePosTransaction::class) {
                        mediaType(ContentType.Application.Json)
                    }
                }
                HttpStatusCode.BadRequest to {
                    description = "Failure"
                }

                HttpStatusCode.GatewayTimeout to {
                    description = "Backoffice not reachable"
                }
            }
        }

        get("booked", booked, bookedHandler())

        val void: OpenApiRoute.() -> Unit = {
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "postPosTransactionsVoid"
            description = "Endpoint for voiding or reversing of a booked pos transaction"

            request {
                querParameterSource()
                pathParameter<String>("number") {
                    description = "The number of the pos transaction to void or reverse"
                    required = true
                }
                queryParameter<PosTransactionReverseAction>("action") {
                    description = "VOID voids the pos transaction, REVERSE books a reversal of it"
                    required = true
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                }

                HttpStatusCode.BadRequest to {
                    description = "Bad Request"

                    body<FailedServiceResponse> {
                        mediaType(ContentType.Application.Json)
                        description = "The identifier for what gone wrong"
                    }
                }
            }
        }
        post("/{number}/void", void, voidHandler())

        // Served by printPreviewHandler, defined at the end of this file, which delegates to
        // handleGetPosTransaction.
        val printPreview: OpenApiRoute.() -> Unit = {
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "getPosTransactionsPrintPreview"
            description = "Endpoint for getting a print preview of a pos transaction"

            request {
                querParameterSource()
                pathParameter<String>("number") {
                    description = "The number of the pos transaction for print preview"
                    required = true
                }
                querParameterFormat()
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                    body<PrintPreview> {
                        mediaType(ContentType.Application.Json)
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
        }
        get("{number}/print-preview", printPreview, printPreviewHandler())

        val reprint: OpenApiRoute.() -> Unit = {
            tags = listOf("service")
            securitySchemeName = "pos-bearer-auth"
            operationId = "postPosTransactionsReprint"
            description = "Endpoint for reprinting a pos transaction"

            request {
                querParameterSource()
                pathParameter<String>("number") {
                    description = "The number of the pos transaction to reprint"
                    required = true
                }
                querParameterFormat()
                // Optional; the description states that no payment terminal receipts are reprinted
                // when it is left out.
                queryParameter<TransactionManager.PaymentTerminalReceiptPrintMode>("paymentTerminalReceiptPrintMode") {
                    description = "The payment terminal receipt types to reprint (default: none)"
                    required = false
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                }

                HttpStatusCode.BadRequest to {
                    description = "Bad Request"

                    body<FailedServiceResponse> {
                        mediaType(ContentType.Application.Json)
                        description = "The identifier for what gone wrong"
                    }
                }
            }
        }
        post("{number}/reprint", reprint, reprintHandler())
    }
}

/**
 * These strings serve both as query parameter names and as the sort keys that getPageNotLocked
 * maps to columns.
 */
private const val QUERY_POS_ID = "posId"
private const val QUERY_CREATE_TIME = "createTime"
private const val QUERY_FINISH_TIME = "finishTime"
private const val QUERY_NUMBER = "number"
private const val QUERY_ORGANIZATIONAL_UNIT_ID = "organizationalUnitId"

/**
 * Acts as the sort whitelist: respondPosTransactions passes null instead of any sort value not in
 * this list.
 */
internal val sortValues = listOf(QUERY_NUMBER, QUERY_CREATE_TIME, QUERY_FINISH_TIME)

/**
 * Get SalesTransactions which are not locked
 *
 * @return [net.selsania.korona.pos.next.core.data.store.dao.models.Page].[net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction]
 */
internal fun SalesTransactionDao.getPageNotLocked(
    length: Int,
    page: Int,
    filterNumber: String?,
    sort: String? = null,
    sortOrder: SortOrder,
    dbCore: Database,
    jsonFilters: List<JsonFilter>?
): Page<SalesTransaction> {
    // Clamps the page size to 0..1000, so 5000 becomes 1000 and -3 becomes 0.
    val lengthValidated = max(min(length, 1000), 0)
    // Pages are 1-based; 0 or a negative value is treated as the first page.
    val pageValidated = if (page < 1) 1 else page
    // Row offset is (page - 1) * size; for page 3 with size 100 this skips 200 rows.
    val start = ((pageValidated * lengthValidated) - lengthValidated).toLong()
    val query = selectAll().where {
        // Starting from Op.TRUE lets each optional condition be appended with and, whether or not
        // earlier ones were added.
        var query: Op<Boolean> = Op.TRUE
        // Only open transactions qualify: no locking point of sale, and not voided, canceled, a
        // reversal or finished.
        query = query and (lockedPosId.isNull() and
                voided.eq(false) and
                canceled.eq(false) and
                reversal.eq(false) and
                finished.eq(false))

        if (filterNumber != null) {
            query = query and  number.eq(filterNumber)
        }

        if (jsonFilters != null) {
            // The decoded JSON filters are evaluated against the document column and combined with
            // AND into the base condition.
            query = query and process(jsonFilters, document, Bootstrap.posNext.database.core)
        }

        query
    }

    // Any value not matched here, null included, adds no ordering, so the database decides the row
    // order.
    when (sort) {
        QUERY_NUMBER -> query.orderBy(number, sortOrder)
        "id" -> query.orderBy(id, sortOrder)
        QUERY_CREATE_TIME -> query.orderBy(createTime, sortOrder)
    }

    // The count runs over the full filtered query without limit or offset, so it gives the total
    // across all pages.
    val resultsTotal = transaction(dbCore) {
        query.count().toInt()
    }
    // Ceiling division: 250 results at size 100 give 2.50, rounded up to 3; 200 give exactly 2. A
    // size of 0 yields 0 pages instead of dividing by zero.
    val pagesTotal = if (lengthValidated == 0) 0 else BigDecimal(resultsTotal).divide(BigDecimal(lengthValidated), 2, RoundingMode.UP)
        .setScale(0, RoundingMode.UP).toInt()
    val results = transaction(dbCore) {
        // Rows with a null document are dropped, so resultsPage below counts only the transactions
        // actually returned.
        query.limit(lengthValidated).offset(start).mapNotNull {
            it[document]
        }
    }

    return Page(
        resultsTotal = resultsTotal,
        resultsPage = results.size,
        pagesTotal = pagesTotal,
        currentPage = pageValidated,
        results = results,
    )
}

/**
 * Converts each stored SalesTransaction through toPosTransaction(null) and copies the page totals
 * unchanged.
 */
internal fun Page<SalesTransaction>.toServicePage() : ServicePagePosTransaction {
    val list = this.results.map {
        it.toPosTransaction(null)
    }
    return ServicePagePosTransaction(
        this.resultsTotal,
        this.resultsPage,
        this.pagesTotal,
        this.currentPage,
        list
    )
}

/**
 * Turns cloud receipts into SalesTransaction via fromApiv3 before the same toPosTransaction
 * conversion; null paging fields from the cloud response become 0.
 */
internal fun cloud.apiv3.model.ResultList<Receipt>.toServicePage() : ServicePagePosTransaction {
    val list = this.results.map {
        val salesTransaction = SalesTransaction.fromApiv3(it, Bootstrap.posNext, true)
        salesTransaction.toPosTransaction(null)
    }
    return ServicePagePosTransaction(
        this.resultsTotal ?: 0,
        this.resultsOfPage ?: 0,
        this.pagesTotal ?: 0,
        this.currentPage ?: 0,
        list
    )
}

/**
 * Handles the parked listing; a missing or non-numeric page or size falls back to 1 and 100, and
 * getPageNotLocked still clamps the size.
 */
suspend fun RoutingContext.respondPosTransactions() {
    val pageNumber = call.request.queryParameters["page"]?.toIntOrNull() ?: 1
    val pageSize = call.request.queryParameters["size"]?.toIntOrNull() ?: 100
    val filter = call.request.queryParameters["number"]
    val sortArg = call.request.queryParameters["sort"]
    val sort = sortValues.firstOrNull { it == sortArg } // only known sort keys are accepted
    // Matched against the exact enum name, so a differently cased or unknown value falls back to
    // DESCENDING.
    val sortDirection = ServicePageSortDirection.entries
        .find { it.name == call.request.queryParameters["sortDirection"] }
        ?: ServicePageSortDirection.DESCENDING
    val filters = call.request.queryParameters["filters"]

    var jsonFilters: List<JsonFilter>? = null
    // Filter JSON that cannot be decoded ends the request with 400 and an empty body before any
    // database query runs.
    try {
        if (filters != null) {
            jsonFilters = Bootstrap.json.decodeFromString<List<JsonFilter>>(filters)
        }
    } catch (exp: Exception) {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond("")
        return
    }

    call.respond<ServicePagePosTransaction>(
        SalesTransactionDao
            .getPageNotLocked(
                pageSize,
                pageNumber,
                filter,
                sort,
                when (sortDirection) {
                    // Maps the API's sort direction onto Exposed's SortOrder for the orderBy in
                    // getPageNotLocked.
                    ServicePageSortDirection.DESCENDING -> SortOrder.DESC
                    ServicePageSortDirection.ASCENDING -> SortOrder.ASC
                },
                Bootstrap.posNext.coreDatabase,
                jsonFilters,
            )
            .toServicePage()
    )
}

// Looks up a sales transaction by number (backoffice or local store) and responds with a PNG print preview.
internal suspend fun RoutingContext.handleGetPosTransaction() {
    // Source is required; a missing value or one that is not an exact QuerySource name returns 400
    // with no body.
    val source = call.request.queryParameters["source"]?.let { sourceString ->
        QuerySource.entries.firstOrNull { it.name == sourceString }
    } ?: return call.respond(HttpStatusCode.BadRequest)
    // Unlike source, a missing or unknown format does not fail the request and falls back to
    // RECEIPT.
    val format = call.request.queryParameters["format"]?.let { formatString ->
        PosTransactionFormat.entries.firstOrNull { it.name == formatString }
    } ?: PosTransactionFormat.RECEIPT
    // Setting the status first and then responding makes the FailedServiceResponse body go out
    // with 400.
    val transactionNumber = call.parameters["number"]
        ?: return call.response.status(HttpStatusCode.BadRequest).let {
            call.respond(FailedServiceResponse(MessageKey.SALES_TRANSACTION_NOT_FOUND, "no transaction number provided"))
        }
    // BACKOFFICE asks the cloud API for receipts with this number, limited to one result, and
    // converts the first one. LOCAL looks in the archive store first and only then in the live
    // transaction store.
    val transaction = when (source) {
        QuerySource.BACKOFFICE -> {
            Bootstrap.posNext.cloudApiClient.receipts.getReceipts {
                this.number = transactionNumber
                size = 1
            }?.results?.firstOrNull()?.let { SalesTransaction.fromApiv3(it, Bootstrap.posNext) }
        }
        QuerySource.LOCAL -> {
            SalesTransactionArchiveDao.findOneByNumber(transactionNumber, Bootstrap.posNext.coreDatabase)
                ?: SalesTransactionDao.findOneByNumber(transactionNumber, Bootstrap.posNext.coreDatabase)
        }
    } ?: return call.response.status(HttpStatusCode.BadRequest).let {
        // A transaction missing from the chosen source is reported as 400 with
        // SALES_TRANSACTION_NOT_FOUND, not as 404.
        call.respond(FailedServiceResponse(MessageKey.SALES_TRANSACTION_NOT_FOUND, "sales transaction not found"))
    }
    // TransactionManager is looked up from Koin on each request using the application's qualifier.
    val transactionManager = KoinJavaComponent.inject<TransactionManager>(
        TransactionManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    // Only GIFT_RECEIPT selects a different receipt type (ReceiptType.GIFT); RECEIPT passes null
    // and leaves the choice to the manager.
    val preview = transactionManager.printPreviewSalesTransaction(
        transaction,
        if (format == PosTransactionFormat.GIFT_RECEIPT) ReceiptType.GIFT else null
    )
    // The rendered preview is wrapped in an Image tagged as PNG, whose type is given through an
    // EnumWrapper built from the enum name and its allowed values.
    call.respond(
        PrintPreview(
            Image(
                preview,
                EnumWrapper(Image.TypeEnum.PNG.name, arrayOf(Image.TypeEnum.PNG), Image.TypeEnum::class)
            ),
        )
    )
}

/**
 * Adapts handleGetPosTransaction to the ServiceHandler type that the print-preview get
 * registration expects.
 */
private fun printPreviewHandler(): ServiceHandler = { handleGetPosTransaction() }
