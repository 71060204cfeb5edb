/*
 * Registers a GET endpoint under customer-orders that reads paging, filter and sort query
 * parameters, asks the cloud API for customer orders that are not finalized, and converts each
 * result using the POS tied to the caller's session. The documentation block only describes the
 * parameters; the handler parses them itself and applies its own defaults. The POS is read from a
 * shared cache keyed by model class, falling back to the master data database and storing what it
 * finds. The counters fall back to zeros and the results to an empty list when the cloud call
 * returns null.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import cloud.apiv3.client.getCustomerOrders
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import java.time.OffsetDateTime
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.get
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCustomerOrderResult
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.ServicePageSortDirection
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.ServicePageCustomerOrder
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * These names are shared by the documentation and the parsing, so both always refer to the same
 * query keys.
 */
private const val QUERY_PICKUP_TIME_START = "pickUpTimeStart"
private const val QUERY_PICKUP_TIME_END = "pickUpTimeEnd"
private const val QUERY_NUMBER = "number"
private const val QUERY_REVISION = "revision"

/**
 * Used only to build the sort description text; the handler forwards any sort value without
 * checking it against this list.
 */
private val customerOrderSortValues = listOf(
    QUERY_NUMBER,
    QUERY_REVISION,
    QUERY_PICKUP_TIME_END,
    QUERY_PICKUP_TIME_START,
)

fun Route.routeServiceApiCustomerOrders() {
    route("customer-orders") {
        get("", {
            tags = listOf("service")
            description = "Endpoint for getting customer orders (Online Feature)"
            operationId = "getCustomerOrders"
            securitySchemeName = "pos-bearer-auth"
            request {
                queryParameter<Int>("page") {
                    description = "number of the page to fetch (default: 1)"
                }

                queryParameter<Int>("size") {
                    description = "amount of objects to return per page (default: 100)"
                }

                queryParameter<OffsetDateTime>(QUERY_PICKUP_TIME_START) {
                    description = "from this pickup time onwards"
                }

                queryParameter<OffsetDateTime>(QUERY_PICKUP_TIME_END) {
                    description = "until this pickup time"
                }

                queryParameter<String>(QUERY_NUMBER) {
                    description = "number of the related object (equal)"
                }

                queryParameter<Int>(QUERY_REVISION) {
                    description = "last revision number, objects with a greater revision than this will be returned"
                }

                queryParameter<String>("sort") {
                    description =
                        "attribute to sort by, available values : ${customerOrderSortValues.joinToString()}"
                }

                queryParameter<ServicePageSortDirection>("sortDirection") {
                    description = "sort direction (default: ${ServicePageSortDirection.DESCENDING})"
                }
            }
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                    body<ServicePageCustomerOrder> {
                        mediaType(ContentType.Application.Json)
                    }
                }
            }
        }) {
            val queryParameters = call.request.queryParameters

            // A missing or non-numeric page or size falls back to 1 and 100, so "page=abc" yields
            // page 1; zero or negative numbers are passed on unchanged.
            val page = queryParameters["page"]?.toIntOrNull() ?: 1
            val size = queryParameters["size"]?.toIntOrNull() ?: 100
            val number = queryParameters[QUERY_NUMBER]
            // A non-numeric revision becomes null, which drops the revision filter instead of
            // failing the request.
            val revision = queryParameters[QUERY_REVISION]?.toIntOrNull()
            val pickupTimeStart = queryParameters[QUERY_PICKUP_TIME_START]?.let {
                OffsetDateTimeSerializer.deserialize(it)
            }
            val pickupTimeEnd = queryParameters[QUERY_PICKUP_TIME_END]?.let {
                OffsetDateTimeSerializer.deserialize(it)
            }

            val sort = queryParameters["sort"]
            // Matches the enum constant name exactly and case-sensitively, so "ascending" finds no
            // match and falls back to DESCENDING.
            val sortDirection = ServicePageSortDirection.entries.firstOrNull {
                it.name == queryParameters["sortDirection"]
            } ?: ServicePageSortDirection.DESCENDING

            val customerOrders =
                getCustomerOrders(Bootstrap.posNext.cloudApiClient).getCustomerOrders {
                    this.page = page
                    this.size = size

                    this.minPickUpTime = pickupTimeStart
                    this.maxPickUpTime = pickupTimeEnd

                    this.number = number
                    this.revision = revision?.toLong()

                    // The direction is encoded as a prefix on the attribute: sort=number with
                    // DESCENDING becomes "-number", with ASCENDING stays "number"; a sortDirection
                    // without sort is ignored.
                    this.sort = sort?.let { s ->
                        (when (sortDirection) {
                            ServicePageSortDirection.ASCENDING -> ""
                            ServicePageSortDirection.DESCENDING -> "-"
                        }) + s
                    }

                    // Restricts the cloud query to orders that are not finalized.
                    this.finalized = false
                }

            // resolve the session's POS, from the cache if present, else from the master data database
            val posNext: PosNext = Bootstrap.posNext
            // Runs after the cloud request, so a call without a session POS id still queries the
            // cloud before failing with NextException.
            val id = posSession(call)?.posId ?: throw NextException(
                "No value was present for type ${PosSession::class.simpleName}.",
                MessageKey.GENERAL_ERROR,
            )

            val posTable = Pos.dao
            // When no cache is registered for this class, every request reads the database and
            // nothing is stored.
            val cache = posNext.objectsToCache[cloud.apiv3.model.Pos::class]
            // takeIf rejects a cached entry of another type, which sends the lookup to the
            // database and overwrites that entry through put.
            val posSuper = (cache?.getOrNull(id)
                ?.takeIf { it is cloud.apiv3.model.Pos }
                ?: run {
                    val related = posTable.getById(id, posNext.masterDataDatabase)
                    // Only a found row is cached, so a missing id is looked up again on the next
                    // request.
                    cache?.let { related?.let { r -> it.put(id, r) } }
                    related
                })
                ?: throw NextException(
                    "Entry with $id not found in table ${posTable.tableName}",
                    MessageKey.GENERAL_ERROR
                )

            // The cached or loaded record is turned into the domain Pos that toCustomerOrderResult
            // needs for every order.
            val pos = Pos.apiConverter.invoke(posSuper as cloud.apiv3.model.Pos, posNext, false)
            call.respond(
                ServicePageCustomerOrder(
                    resultsTotal = customerOrders?.resultsTotal ?: 0,
                    resultsPage = customerOrders?.resultsOfPage ?: 0,
                    pagesTotal = customerOrders?.pagesTotal ?: 0,
                    currentPage = customerOrders?.currentPage ?: 0,
                    results = customerOrders?.results?.map { it.toCustomerOrderResult(pos) } ?: listOf(),
                )
            )
        }
    }
}
