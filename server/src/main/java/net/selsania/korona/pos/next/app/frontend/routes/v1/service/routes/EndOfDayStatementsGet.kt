/*
 * Serves one page of end-of-day statements for the point of sale bound to the caller's session. It
 * reads them from the local archive database or from the back-office cloud API, depending on the
 * source query parameter. Both branches fill the same ServicePageEndOfDayStatement, so the client
 * gets one shape whichever source it picks. The source is checked first, then the session, then
 * the paging values, and only then is either store queried.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import cloud.apiv3.client.getPointsOfSale
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toApiEndOfDayStatement
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.ServicePageEndOfDayStatement
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement
import net.selsania.korona.pos.next.core.data.store.dao.core.EndOfDayStatementArchiveDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.app.message.QuerySource
import net.selsania.korona.pos.next.model.core.MessageKey

suspend fun RoutingContext.endOfDayStatementsGet() {
    val params = call.parameters
    // An unknown or missing source is answered with 400 and nothing else
    val source = QuerySource.entries.firstOrNull { it.name == params["source"] }
        ?: return call.respond(HttpStatusCode.BadRequest)
    // Without a session there is no point of sale to filter by, so the request fails with a
    // NextException carrying GENERAL_ERROR instead of getting a response.
    val posId = (posSession(call)
        ?: throw NextException(
            "No value was present for type ${PosSession::class.simpleName}.",
            MessageKey.GENERAL_ERROR
        )).posId
    // Missing or non-numeric values fall back to the defaults, so page=abc&size=20 reads page 1
    // with 20 statements per page.
    val page = params["page"]?.toIntOrNull() ?: 1
    val size = params["size"]?.toIntOrNull() ?: 100
    val statements = when (source) {
        QuerySource.LOCAL -> {

            val results = EndOfDayStatementArchiveDao.page(size, page, posId, Bootstrap.posNext.coreDatabase)
            ServicePageEndOfDayStatement(
                resultsTotal = results.resultsTotal,
                resultsPage = results.resultsPage,
                pagesTotal = results.pagesTotal,
                currentPage = results.currentPage,
                results = results.results.map { it.toApiEndOfDayStatement() }
            )
        }

        QuerySource.BACKOFFICE -> {
            // The back office gets the same page and size as the local query, with the POS id
            // passed as a string.
            val pos = Bootstrap.posNext.cloudApiClient.getPointsOfSale()
            val results = pos.getPointOfSaleEndOfDayStatements(posId.toString()) {
                this.page = page
                this.size = size
            }
            // A null reply from the back office gives an empty page with zero totals and current
            // page 1, not an error.
            ServicePageEndOfDayStatement(
                resultsTotal = results?.resultsTotal ?: 0,
                resultsPage = results?.resultsOfPage ?: 0,
                pagesTotal = results?.pagesTotal ?: 0,
                currentPage = results?.currentPage ?: 1,
                results = results?.results?.map { EndOfDayStatement.fromApiv3(it, Bootstrap.posNext).toApiEndOfDayStatement() }
                    ?: emptyList()
            )
        }
    }
    call.response.status(HttpStatusCode.OK)
    call.respond(statements)
}
