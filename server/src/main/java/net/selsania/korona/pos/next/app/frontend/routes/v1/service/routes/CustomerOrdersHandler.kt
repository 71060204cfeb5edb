/*
 * Serves a paged list of customer orders. Query parameters are read with defaults and copied into
 * the cloud API's getCustomerOrders request by setCustomerOrdersParameter. Each returned order is
 * then converted against the session's POS. That POS comes from the shared object cache, or from
 * the master data database, in which case it is stored back into the cache. The cloud request is
 * sent before the session is checked, so a missing session or POS throws NextException only after
 * that call.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import cloud.apiv3.client.api.CustomerOrdersApi
import cloud.apiv3.client.customerOrders
import cloud.apiv3.model.WithRevision
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import java.time.OffsetDateTime

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCustomerOrderResult
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.ServicePageSortDirection
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.ServicePageCustomerOrder
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

private suspend fun RoutingContext.handleCustomerOrders() {
    val queryParams = call.request.queryParameters

    // A missing or non-numeric value falls back to the default, so "page=abc" gives page 1 and an
    // absent size gives 100.
    val page = queryParams["page"]?.toIntOrNull() ?: 1
    val size = queryParams["size"]?.toIntOrNull() ?: 100
    val number = queryParams["number"]
    val revision = queryParams["revision"]?.toIntOrNull()
    val pickUpTimeStart = queryParams["pickUpTimeStart"]?.let { OffsetDateTimeSerializer.deserialize(it) }
    val pickUpTimeEnd = queryParams["pickUpTimeEnd"]?.let { OffsetDateTimeSerializer.deserialize(it) }
    val sort = queryParams["sort"]
    // The match is exact and case-sensitive against the enum names; any other value, or none,
    // gives DESCENDING.
    val sortDirection = ServicePageSortDirection.entries.firstOrNull { it.name == queryParams["sortDirection"] }
        ?: ServicePageSortDirection.DESCENDING

    val cloudApi = Bootstrap.posNext.cloudApiClient.customerOrders
    // The builder lambda's receiver is the request parameter object, which is passed on as `this`
    // so it can be filled in place.
    val result = cloudApi.getCustomerOrders {
        setCustomerOrdersParameter(
            page,
            size,
            pickUpTimeStart,
            pickUpTimeEnd,
            number,
            revision,
            sort,
            sortDirection,
            this,
        )
    }

    val posNext = Bootstrap.posNext
    val posSession = call.posSession()
        ?: throw NextException(
            "No value was present for type " + PosSession::class.simpleName + ".",
            MessageKey.GENERAL_ERROR,
        )
    val posId = posSession.posId
    val dao = Pos.dao

    // Look up the cloud POS in the object cache first, then fall back to the master data database
    val cached: WithRevision? = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Pos::class)) {
        val cache = posNext.objectsToCache[cloud.apiv3.model.Pos::class]
        cache?.getOrNull(posId)?.let { it as? cloud.apiv3.model.Pos }
    } else {
        null
    }
    // On a cache miss the database is read, and only a non-null result is stored, so a missing POS
    // is looked up again on every request.
    val apiPos: WithRevision? = if (cached == null) {
        val computed: WithRevision? = dao.getById(posId, posNext.masterDataDatabase)
        if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Pos::class)) {
            val storedCache = posNext.objectsToCache[cloud.apiv3.model.Pos::class]
            if (storedCache != null && computed != null) {
                storedCache.put(posId, computed)
            }
        }
        computed
    } else {
        cached
    }
    if (apiPos == null) {
        throw NextException("Entry with $posId not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR)
    }
    // The null check above lets this cast run only on a present entry.
    val pos = Pos.apiConverter.invoke(apiPos as cloud.apiv3.model.Pos, posNext, false)

    // If the API returns no result, the page is sent with zero counts and an empty list instead of
    // failing.
    val customerOrderPage = ServicePageCustomerOrder(
        resultsTotal = result?.resultsTotal ?: 0,
        resultsPage = result?.resultsOfPage ?: 0,
        pagesTotal = result?.pagesTotal ?: 0,
        currentPage = result?.currentPage ?: 0,
        results = result?.results?.map { it.toCustomerOrderResult(pos) } ?: emptyList(),
    )

    call.respond(customerOrderPage)
}

/**
 * Mutates the given parameter object and returns nothing; the caller's request uses whatever is
 * set here.
 */
private fun setCustomerOrdersParameter(
    page: Int,
    size: Int,
    pickUpTimeStart: OffsetDateTime?,
    pickUpTimeEnd: OffsetDateTime?,
    number: String?,
    revision: Int?,
    sort: String?,
    sortDirection: ServicePageSortDirection,
    parameter: CustomerOrdersApi.GetCustomerOrdersParameter,
) {
    parameter.page = page
    parameter.size = size
    parameter.minPickUpTime = pickUpTimeStart
    parameter.maxPickUpTime = pickUpTimeEnd
    parameter.number = number
    // The query value is widened from Int to Long to fit the request field.
    parameter.revision = revision?.toLong()
    // Descending order is requested by prefixing the sort field with "-"
    parameter.sort = sort?.let {
        val direction = when (sortDirection) {
            ServicePageSortDirection.ASCENDING -> ""
            ServicePageSortDirection.DESCENDING -> "-"
        }
        "$direction$sort"
    }
    // Set on every request, whatever the query parameters say.
    parameter.finalized = false
}
