/*
 * Serves a paged list of POS sales transactions from either the local archive database or the
 * back-office cloud API, chosen by the required "source" query parameter. All query parameters are
 * parsed and normalized once, and then the handler branches on the source. The local path maps the
 * sort direction to an Exposed SortOrder and queries SalesTransactionArchiveDao. The back-office
 * path encodes the direction as a leading minus on the sort field. Both paths answer with the same
 * service page shape.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import cloud.apiv3.client.getReceipts
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.toUUIDOrNull
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.ServicePageSortDirection
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.ServicePagePosTransaction
import net.selsania.korona.pos.next.app.logger
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionArchiveDao
import net.selsania.korona.pos.next.model.app.message.QuerySource

import org.jetbrains.exposed.sql.SortOrder

internal suspend fun RoutingContext.handleServiceApiPosTransactions() {
    val query = call.request.queryParameters
    // The match is exact and case-sensitive, so a missing or misspelled source gets a 400 before
    // any other parameter is read.
    val source = QuerySource.entries.firstOrNull { it.name == query["source"] }
    if (source == null) {
        call.respond(HttpStatusCode.BadRequest)
        return
    }
    // A non-numeric page or size falls back to its default, and out-of-range numbers are clamped
    // further down.
    val page = query["page"]?.toIntOrNull() ?: 1
    val size = query["size"]?.toIntOrNull() ?: 100
    val number = query["number"]
    val posId = query["posId"].toUUIDOrNull()
    val organizationalUnitId = query["organizationalUnitId"].toUUIDOrNull()
    val sort = query["sort"]
    // Only values listed in sortValues reach the local DAO, otherwise it gets null, while the
    // back-office branch forwards the raw sort string.
    val sortValidated = sort.takeIf { it in sortValues }
    val sortDirection = ServicePageSortDirection.entries.firstOrNull {
        it.name == query["sortDirection"]
    } ?: ServicePageSortDirection.DESCENDING
    // Strict parsing accepts only "true" or "false", so "1" or "yes" yields false.
    val skipCount = query["skipCount"]?.toBooleanStrictOrNull() ?: false
    val finishTimeStart = query["finishTimeStart"]?.let {
        OffsetDateTimeSerializer.deserialize(it)
    }
    val finishTimeEnd = query["finishTimeEnd"]?.let {
        OffsetDateTimeSerializer.deserialize(it)
    }
    // For example, size=5000 becomes 1000, size=-3 becomes 0, and page=0 becomes 1.
    val limitedSize = size.coerceIn(0..1000)
    val validatedPage = page.coerceAtLeast(1)
    when (source) {
        QuerySource.LOCAL -> {
            val direction = when (sortDirection) {
                ServicePageSortDirection.ASCENDING -> SortOrder.ASC
                ServicePageSortDirection.DESCENDING -> SortOrder.DESC
            }
            val result = SalesTransactionArchiveDao.page(
                limitedSize,
                validatedPage,
                number,
                posId,
                organizationalUnitId,
                finishTimeStart,
                finishTimeEnd,
                sortValidated,
                direction,
                Bootstrap.posNext.coreDatabase,
                skipCount,
            )
            call.respond(result.toServicePage())
        }

        QuerySource.BACKOFFICE -> {
            try {
                val result = getReceipts(Bootstrap.posNext.cloudApiClient).getReceipts {
                    omitPageCounts = skipCount
                    this.number = number
                    pointOfSale = posId?.toString()
                    organizationalUnit = organizationalUnitId?.toString()
                    this.page = validatedPage
                    // For example, sort "number" with DESCENDING is sent as "-number", and without
                    // a sort the direction is not sent at all.
                    this.sort = sort?.let {
                        when (sortDirection) {
                            ServicePageSortDirection.ASCENDING -> it
                            ServicePageSortDirection.DESCENDING -> "-$it"
                        }
                    }
                    this.size = limitedSize
                    minBookingTime = finishTimeStart
                    maxBookingTime = finishTimeEnd
                }
                // A null result becomes an empty page, with -1 in place of the counts when
                // skipCount asked to omit them.
                call.respond(
                    result?.toServicePage() ?: ServicePagePosTransaction(
                        if (skipCount) -1 else 0,
                        0,
                        if (skipCount) -1 else 0,
                        validatedPage,
                        emptyList(),
                    )
                )
            } catch (e: Exception) {
                logger.warn("error while fetching transactions from backoffice", e)
                // Every exception is answered with 504, not only timeouts.
                call.respond(HttpStatusCode.GatewayTimeout)
            }
        }
    }
}
