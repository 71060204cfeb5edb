/*
 * Serves one page of master data for a given model class. It reads paging, lookup, sort, tag and
 * JSON filter values from the query string, fetches the page from the stored cloud API and the
 * master-data database, and sends it through respondMasterDataPage. The number, name and revision
 * parameters are read only when their flags are set. Bad JSON or any failure while fetching ends
 * in a 400 carrying a MasterDataPageError.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData

import cloud.apiv3.model.WithRevision
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.KClass
import kotlinx.serialization.decodeFromString
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.JsonFilter
import net.selsania.korona.pos.next.app.backend.utils.toUUIDOrNull
import net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models.MasterDataPageError

internal suspend fun RoutingContext.handleMasterDataPage(
    masterDataApiEndpoint: MasterDataApiEndpoint,
    kClass: KClass<out WithRevision>,
    isWithNumber: Boolean,
    isWithName: Boolean,
    isWithRevision: Boolean,
    sortValues: List<String>,
) {
    val queryParameters = call.request.queryParameters
    // A missing or non-numeric page falls back to 1, and size falls back to 100. Other values pass
    // through unchanged, so page=0 reaches getPage as 0.
    val page = queryParameters["page"]?.toIntOrNull() ?: 1
    val size = queryParameters["size"]?.toIntOrNull() ?: 100
    val id = queryParameters["id"].toUUIDOrNull()
    // When a flag is off, the value is forced to null even if the client sent the parameter.
    val number = if (isWithNumber) queryParameters["number"] else null
    val name = if (isWithName) queryParameters["name"] else null
    val revision = if (isWithRevision) queryParameters["revision"]?.toLongOrNull() else null
    // A sort key that is missing or not in sortValues becomes null.
    val sort = queryParameters["sort"]
        .let { if (it in sortValues) it else null }
    // Enum names must match exactly, so sortDirection=ascending in lowercase falls back to
    // DESCENDING.
    val sortDirection = MasterDataPageSortDirection.entries
        .find { it.name == queryParameters["sortDirection"] }
        ?: MasterDataPageSortDirection.DESCENDING
    val tagFilter = queryParameters["tag"]?.let {
        try {
            Bootstrap.json.decodeFromString<MasterDataTagFilter>(it)
        } catch (e: Exception) {
            // Because let is inline, this return leaves the whole handler, so no page is fetched
            // after a bad tag filter.
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(MasterDataPageError(e.message.orEmpty()))
            return
        }
    }
    val jsonFilters = queryParameters["filters"]?.let {
        try {
            Bootstrap.json.decodeFromString<List<JsonFilter>>(it)
        } catch (e: Exception) {
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(MasterDataPageError(e.message.orEmpty()))
            return
        }
    }

    try {
        respondMasterDataPage(
            call,
            masterDataApiEndpoint,
            getPage(
                cloudApi = Bootstrap.posNext.cloudApiStore.stored(kClass),
                size = size,
                page = page,
                id = id,
                number = number,
                name = name,
                revision = revision,
                jsonFilters = jsonFilters,
                sort = sort,
                sortDirection = sortDirection,
                storedDatabase = Bootstrap.posNext.masterDataDatabase,
                pageJoin = Bootstrap.posNext.cloudApiStore.stored(kClass).pageJoin(tagFilter),
            )
        )
    } catch (e: Exception) {
        // A number parse failure gets a label in front of its message. Any other exception sends
        // its message as is, which is empty when it has none.
        val reason = if(e is NumberFormatException){
            "number format exception: ${e.message.orEmpty()}"
        } else {
            e.message.orEmpty()
        }
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(MasterDataPageError(reason))
    }
}
