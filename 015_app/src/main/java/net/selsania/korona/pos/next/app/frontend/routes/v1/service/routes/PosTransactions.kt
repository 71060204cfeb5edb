package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlinx.serialization.decodeFromString
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.JsonFilter
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.ServicePageSortDirection
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.ServicePagePosTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import org.jetbrains.exposed.sql.SortOrder

suspend fun RoutingContext.respondPosTransactions() {
    // Missing or non-numeric values fall back to page 1 and size 100. Zero or negative numbers
    // pass through unchecked.
    val pageNumber = call.request.queryParameters["page"]?.toIntOrNull() ?: 1
    val pageSize = call.request.queryParameters["size"]?.toIntOrNull() ?: 100
    val filter = call.request.queryParameters["number"]
    val sortArg = call.request.queryParameters["sort"]
    val sort = sortValues.firstOrNull { it == sortArg } // only known sort keys are accepted
    // Exact, case-sensitive enum name. Anything else, including no parameter, means DESCENDING.
    val sortDirection = ServicePageSortDirection.entries
        .find { it.name == call.request.queryParameters["sortDirection"] }
        ?: ServicePageSortDirection.DESCENDING
    val filters = call.request.queryParameters["filters"]

    var jsonFilters: List<JsonFilter>? = null
    try {
        if (filters != null) {
            jsonFilters = Bootstrap.json.decodeFromString<List<JsonFilter>>(filters)
        }
    } catch (exp: Exception) {
        // Malformed filters JSON ends the request with 400 and an empty body before any query
        // runs. An absent parameter leaves jsonFilters null.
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
                    // The when has no else, so any new direction needs a mapping here to compile.
                    ServicePageSortDirection.DESCENDING -> SortOrder.DESC
                    ServicePageSortDirection.ASCENDING -> SortOrder.ASC
                },
                Bootstrap.posNext.coreDatabase,
                jsonFilters,
            )
            .toServicePage()
    )
}
