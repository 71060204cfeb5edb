/*
 * Serves the locally stored master data over HTTP: each MasterDataApiEndpoint gets a GET route
 * returning one page of stored objects and a POST route writing a JSON list of them, plus a route
 * for the raw data of one image. endpointInfos drives route building, and each endpoint's path,
 * stored class and name flag come from there. getPage turns the query filters into one Exposed
 * condition inside a transaction on the given database, with pageJoin adding an optional tag
 * restriction. respondMasterDataPage wraps the untyped Page into the endpoint's page model.
 * receiveBodyAndRespond parses the posted array, merges each entry according to the WriteMode and
 * stores it.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData

import cloud.apiv3.model.Account
import cloud.apiv3.model.AddOrUpdateResult
import cloud.apiv3.model.Assortment
import cloud.apiv3.model.Cashier
import cloud.apiv3.model.CashierRole
import cloud.apiv3.model.CashierVerificationRequirement
import cloud.apiv3.model.CommodityGroup
import cloud.apiv3.model.Currency
import cloud.apiv3.model.Customer
import cloud.apiv3.model.CustomerGroup
import cloud.apiv3.model.ExternalSystemCall
import cloud.apiv3.model.Image
import cloud.apiv3.model.InfoText
import cloud.apiv3.model.Language
import cloud.apiv3.model.OrganizationalUnit
import cloud.apiv3.model.PaymentMethod
import cloud.apiv3.model.Pos
import cloud.apiv3.model.Product
import cloud.apiv3.model.ReceiptLayoutConfiguration
import cloud.apiv3.model.SalesTax
import cloud.apiv3.model.Sector
import cloud.apiv3.model.Tag
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import cloud.apiv3.store.dao.TagDao
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import java.util.UUID
import kotlin.reflect.KClass
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.OpenApiRoute
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.get
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.post
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.JsonFilter
import net.selsania.korona.pos.next.app.backend.utils.jsonFilterQueryParameter
import net.selsania.korona.pos.next.app.backend.utils.process
import net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models.*
import net.selsania.korona.pos.next.core.data.store.dao.models.Page
import org.jetbrains.exposed.sql.ColumnSet
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.Join
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SortOrder
import org.jetbrains.exposed.sql.SqlExpressionBuilder.eq
import org.jetbrains.exposed.sql.SqlExpressionBuilder.greaterEq
import org.jetbrains.exposed.sql.SqlExpressionBuilder.like
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.castTo
import org.jetbrains.exposed.sql.TextColumnType
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction

/**
 * Path segment under which every route of this file is mounted.
 */
const val ROUTE_V1_MASTER_DATA = "master-data"

/**
 * Path, stored type and name filter of each master-data endpoint.
 */
private class EndpointInfo(val path: String, val kClass: KClass<out WithRevision>, val withName: Boolean = true)

/**
 * Every MasterDataApiEndpoint constant needs an entry here, because route building calls getValue
 * for each one and a missing key throws while routes are set up. withName = false (CASHIER,
 * CUSTOMER) removes the name sort value and the documented name query parameter.
 */
private val endpointInfos = mapOf(
    MasterDataApiEndpoint.ACCOUNT to EndpointInfo("account", Account::class),
    MasterDataApiEndpoint.ASSORTMENT to EndpointInfo("assortment", Assortment::class),
    MasterDataApiEndpoint.CASHIER to EndpointInfo("cashier", Cashier::class, withName = false),
    MasterDataApiEndpoint.CASHIER_ROLE to EndpointInfo("cashierRole", CashierRole::class),
    MasterDataApiEndpoint.CASHIER_VERIFICATION_REQUIREMENT to EndpointInfo("cashierVerificationRequirement", CashierVerificationRequirement::class),
    MasterDataApiEndpoint.COMMODITY_GROUP to EndpointInfo("commodityGroup", CommodityGroup::class),
    MasterDataApiEndpoint.CURRENCY to EndpointInfo("currency", Currency::class),
    MasterDataApiEndpoint.CUSTOMER to EndpointInfo("customer", Customer::class, withName = false),
    MasterDataApiEndpoint.CUSTOMER_GROUP to EndpointInfo("customerGroup", CustomerGroup::class),
    MasterDataApiEndpoint.EXTERNAL_SYSTEM_CALL to EndpointInfo("externalSystemCall", ExternalSystemCall::class),
    MasterDataApiEndpoint.IMAGE to EndpointInfo("image", Image::class),
    MasterDataApiEndpoint.INFO_TEXT to EndpointInfo("infoText", InfoText::class),
    MasterDataApiEndpoint.LANGUAGE to EndpointInfo("language", Language::class),
    MasterDataApiEndpoint.ORGANIZATIONAL_UNIT to EndpointInfo("organizationalUnit", OrganizationalUnit::class),
    MasterDataApiEndpoint.PAYMENT_METHOD to EndpointInfo("paymentMethod", PaymentMethod::class),
    MasterDataApiEndpoint.POINT_OF_SALE to EndpointInfo("pos", Pos::class),
    MasterDataApiEndpoint.PRODUCT to EndpointInfo("product", Product::class),
    MasterDataApiEndpoint.RECEIPT_LAYOUT_CONFIGURATION to EndpointInfo("receiptLayoutConfiguration", ReceiptLayoutConfiguration::class),
    MasterDataApiEndpoint.SALES_TAX to EndpointInfo("salesTax", SalesTax::class),
    MasterDataApiEndpoint.SECTOR to EndpointInfo("sector", Sector::class),
    MasterDataApiEndpoint.TAG to EndpointInfo("tag", Tag::class),
)

/**
 * The only sort values getPage acts on; any other sort string leaves the query without an ORDER
 * BY.
 */
private const val SORT_NUMBER = "number"
private const val SORT_NAME = "name"
private const val SORT_REVISION = "revision"

/**
 * The locally stored master data, one page route and one write route per type, plus the raw
 * bytes of an image.
 */
fun Route.routeMasterDataApi() {
    route(ROUTE_V1_MASTER_DATA) {
        get("image/{id}/static", {
            description = "The image data of the image with the given id"
            tags = listOf("master-data")
            securitySchemeName = "pos-bearer-auth"
            operationId = "getImageStatic"
            request { pathParameter<UUID>("id") { required = true } }
            response { HttpStatusCode.OK to { description = "The image" }; HttpStatusCode.NotFound to { description = "Not found" } }
        }) { imageByIdRoute() }
        // Each endpoint gets a GET and a POST on the same path, for example "master-data/account".
        MasterDataApiEndpoint.entries.forEach { endpoint ->
            val info = endpointInfos.getValue(endpoint)
            // takeIf yields null when withName is false and listOfNotNull drops it, so CASHIER
            // gets ["number", "revision"] while ACCOUNT gets ["number", "name", "revision"].
            val sortValues = listOfNotNull(SORT_NUMBER, SORT_NAME.takeIf { info.withName }, SORT_REVISION)
            // Used in the write route's descriptions and operationId, for example "postAccount".
            val name = info.kClass.simpleName
            get(info.path, pageDocs(info, sortValues, endpoint == MasterDataApiEndpoint.PRODUCT)) {
                // The sort values passed here are the same list shown in the GET docs, so
                // documented and accepted values stay in step.
                handleMasterDataPage(endpoint, info.kClass, true, info.withName, true, sortValues)
            }
            post(info.path, {
                description = "Adds or changes $name entries in the local master data"
                tags = listOf("master-data")
                securitySchemeName = "pos-bearer-auth"
                operationId = "post$name"
                request {
                    // writeMode is required and selects DEFAULT, ADD_OR_UPDATE or ADD_OR_REPLACE
                    // handling in receiveBodyAndRespond.
                    queryParameter<WriteMode>("writeMode") { required = true }
                    body(info.kClass) {
                        description = "A JSON list of $name entries"
                        mediaType(ContentType.Application.Json)
                    }
                }
                response { HttpStatusCode.OK to { description = "One result per entry" }; HttpStatusCode.BadRequest to { description = "Bad request" } }
            }) { writeModeRoute(endpoint) }
        }
    }
}

/**
 * Builds the OpenAPI description of a GET page route; withTag is true only for PRODUCT, so only
 * that route documents the tag parameter.
 */
private fun pageDocs(info: EndpointInfo, sortValues: List<String>, withTag: Boolean): OpenApiRoute.() -> Unit = {
    description = "A page of the locally stored ${info.kClass.simpleName} entries"
    tags = listOf("master-data")
    securitySchemeName = "pos-bearer-auth"
    operationId = "get${info.kClass.simpleName}"
    request {
        // getPage raises any page below 1 to 1.
        queryParameter<Int>("page") { description = "number of the page to fetch (default: 1)" }
        // getPage clamps the size into 0..1000, so 5000 acts as 1000.
        queryParameter<Int>("size") { description = "amount of objects to return per page (default: 100)" }
        queryParameter<UUID>("id") { description = "id of the object" }
        queryParameter<String>("number") { description = "number of the object (equal)" }
        if (info.withName) queryParameter<String>("name") { description = "name of the object (equal)" }
        queryParameter<Long>("revision") { description = "objects with at least this revision" }
        queryParameter<String>("sort") { description = "attribute to sort by, available values : ${sortValues.joinToString()}" }
        // Matches getPage, where every value other than ASCENDING sorts descending.
        queryParameter<MasterDataPageSortDirection>("sortDirection") { description = "sort direction (default: DESCENDING)" }
        if (withTag) queryParameter<String>("tag") { description = "JSON MasterDataTagFilter (by id, name or number of the tag)" }
        jsonFilterQueryParameter()
    }
    response {
        HttpStatusCode.OK to { description = "Success" }
        HttpStatusCode.BadRequest to { description = "Bad request"; body<MasterDataPageError>() }
    }
}

/**
 * stored is asked for the endpoint's class; widening to DocumentDao<WithRevision> lets the write
 * path use any endpoint's serializer and store through one type.
 */
@Suppress("UNCHECKED_CAST")
private fun storedDao(kClass: KClass<out WithRevision>): DocumentDao<WithRevision> =
    Bootstrap.posNext.cloudApiStore.stored(kClass) as DocumentDao<WithRevision>

/**
 * One page of the stored objects matching the filters; all given filters must match. Size is kept
 * within 0..1000 and a page below 1 counts as 1.
 */
internal fun getPage(
    cloudApi: DocumentDao<out WithRevision>,
    size: Int,
    page: Int,
    id: UUID?,
    number: String?,
    name: String?,
    revision: Long?,
    jsonFilters: List<JsonFilter>?,
    sort: String?,
    sortDirection: MasterDataPageSortDirection,
    storedDatabase: Database,
    pageJoin: PageJoin?,
): Page<WithRevision> = transaction(storedDatabase) {
    // For example size 5000 becomes 1000 and size -3 becomes 0.
    val pageSize = size.coerceIn(0, 1000)
    val currentPage = page.coerceAtLeast(1)
    // Starting from TRUE lets each present filter be ANDed on, and with no filters every row
    // matches.
    var condition: Op<Boolean> = Op.TRUE
    if (id != null) condition = condition and (cloudApi.id eq id)
    if (number != null) condition = condition and (cloudApi.number eq number)
    if (name != null) condition = condition and (cloudApi.name eq name)
    if (revision != null) condition = condition and (cloudApi.revision greaterEq revision)
    // JSON filters are applied to the stored document column.
    if (jsonFilters != null) condition = condition and process(jsonFilters, cloudApi.document, Bootstrap.posNext.database.masterData)
    // Adds the tag condition built by pageJoin; the FALSE it uses for an unknown tag makes the
    // page empty.
    if (pageJoin != null) condition = condition and pageJoin.joinOperator
    // With a tag filter the query runs over the join, otherwise directly over the table.
    val source: ColumnSet = pageJoin?.join ?: cloudApi
    // The total counts every matching row before limit and offset, so it stays the same across
    // pages.
    val total = source.selectAll().where(condition).count().toInt()
    val query = source.selectAll().where(condition)
    val order = if (sortDirection == MasterDataPageSortDirection.ASCENDING) SortOrder.ASC else SortOrder.DESC
    // A null or unknown sort adds no ordering, so row order is whatever the database returns.
    when (sort) {
        SORT_NUMBER -> query.orderBy(cloudApi.number, order)
        SORT_NAME -> query.orderBy(cloudApi.name, order)
        SORT_REVISION -> query.orderBy(cloudApi.revision, order)
    }
    // The offset skips earlier pages: page 3 with size 20 skips 40 rows and takes up to 20. Only
    // the document column is read from each row.
    val results = query.limit(pageSize).offset(((currentPage - 1) * pageSize).toLong()).map { it[cloudApi.document] }
    // pagesTotal rounds up: total 45 with size 20 gives (45 + 19) / 20 = 3. Size 0 gives 0 pages
    // and an empty result list.
    Page(
        resultsTotal = total,
        resultsPage = results.size,
        pagesTotal = if (pageSize == 0) 0 else (total + pageSize - 1) / pageSize,
        currentPage = currentPage,
        results = results,
    )
}

/**
 * Restricts a page to the objects that carry the tag named by [tagFilter]; null when there is no
 * filter. The tag is looked up by id, name or number; an unknown tag matches nothing.
 */
internal fun DocumentDao<out WithRevision>.pageJoin(tagFilter: MasterDataTagFilter?): PageJoin? {
    // No filter means no join, and getPage then queries the table directly.
    tagFilter ?: return null
    // The tag is resolved in its own transaction on the master data database, before getPage's
    // query runs; the first matching row's id is used.
    val tagId: UUID? = transaction(Bootstrap.posNext.masterDataDatabase) {
        TagDao.selectAll().where {
            when (tagFilter) {
                is MasterDataTagFilterId -> TagDao.id eq tagFilter.id
                is MasterDataTagFilterName -> TagDao.name eq tagFilter.name
                is MasterDataTagFilterNumber -> TagDao.number eq tagFilter.number
            }
        }.firstOrNull()?.get(TagDao.id)
    }
    // The object's tags are references in its document, so a tag is matched by its id in there.
    val operator: Op<Boolean> = if (tagId == null) Op.FALSE else document.castTo(TextColumnType()) like "%$tagId%"
    // Join(this) holds only the object's own table, so rows are filtered by the text match on the
    // document, not by joining the tag table.
    return PageJoin(Join(this), operator)
}

/**
 * Answers a page as the page model of its endpoint.
 */
internal suspend fun respondMasterDataPage(call: ApplicationCall, endpoint: MasterDataApiEndpoint, page: Page<WithRevision>) {
    // Casts each stored result to the element type the page model's constructor expects, inferred
    // at each call below.
    fun <T> results() = page.results.map {
        @Suppress("UNCHECKED_CAST")
        it as T
    }
    // Destructures the four Int counters of the page in constructor order.
    val (total, resultsPage, pagesTotal, currentPage) = listOf(page.resultsTotal, page.resultsPage, page.pagesTotal, page.currentPage)
    // The when covers each endpoint, so a new endpoint needs a branch here as well as an entry in
    // endpointInfos.
    when (endpoint) {
        MasterDataApiEndpoint.ACCOUNT -> call.respond(MasterDataPageAccount(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.ASSORTMENT -> call.respond(MasterDataPageAssortment(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.CASHIER -> call.respond(MasterDataPageCashier(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.CASHIER_ROLE -> call.respond(MasterDataPageCashierRole(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.CASHIER_VERIFICATION_REQUIREMENT -> call.respond(MasterDataPageCashierVerificationRequirement(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.COMMODITY_GROUP -> call.respond(MasterDataPageCommodityGroup(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.CURRENCY -> call.respond(MasterDataPageCurrency(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.CUSTOMER -> call.respond(MasterDataPageCustomer(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.CUSTOMER_GROUP -> call.respond(MasterDataPageCustomerGroup(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.EXTERNAL_SYSTEM_CALL -> call.respond(MasterDataPageExternalSystemCall(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.IMAGE -> call.respond(MasterDataPageImage(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.INFO_TEXT -> call.respond(MasterDataPageInfoText(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.LANGUAGE -> call.respond(MasterDataPageLanguage(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.ORGANIZATIONAL_UNIT -> call.respond(MasterDataPageOrganizationalUnit(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.PAYMENT_METHOD -> call.respond(MasterDataPagePaymentMethod(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.POINT_OF_SALE -> call.respond(MasterDataPagePos(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.PRODUCT -> call.respond(MasterDataPageProduct(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.RECEIPT_LAYOUT_CONFIGURATION -> call.respond(MasterDataPageReceiptLayoutConfiguration(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.SALES_TAX -> call.respond(MasterDataPageSalesTax(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.SECTOR -> call.respond(MasterDataPageSector(total, resultsPage, pagesTotal, currentPage, results()))
        MasterDataApiEndpoint.TAG -> call.respond(MasterDataPageTag(total, resultsPage, pagesTotal, currentPage, results()))
    }
}

/**
 * Stores the posted list of the endpoint's type in the local master data and answers one result
 * per entry. DEFAULT adds new entries only, ADD_OR_UPDATE lays the posted fields over a stored
 * entry, ADD_OR_REPLACE replaces it. An entry without id gets a new one.
 */
internal suspend fun receiveBodyAndRespond(call: ApplicationCall, endpoint: MasterDataApiEndpoint, writeMode: WriteMode) {
    // The DAO of the endpoint's stored class, resolved through endpointInfos.
    val dao = storedDao(endpointInfos.getValue(endpoint).kClass)
    val json = DocumentDao.documentJson
    // A body that is not an array, an element that is not an object or an id that is not a UUID
    // all throw here and are caught below. onEach checks every id before anything is stored, so
    // such a request writes nothing.
    val entries = try {
        json.parseToJsonElement(call.receiveText()).let { body -> (body as kotlinx.serialization.json.JsonArray).map { it.jsonObject } }
            .onEach { (it["id"] as? kotlinx.serialization.json.JsonPrimitive)?.content?.let(UUID::fromString) }
    } catch (e: Exception) {
        // The whole request is rejected with 400 and the exception message, or an empty message
        // when it has none.
        call.respond(HttpStatusCode.BadRequest, MasterDataPageError(e.message.orEmpty()))
        return
    }
    // All entries are handled in one transaction on the master data database, and the results come
    // back in the posted order.
    val results = transaction(Bootstrap.posNext.masterDataDatabase) {
        entries.map { posted ->
            val id = (posted["id"] as? kotlinx.serialization.json.JsonPrimitive)?.content?.let(UUID::fromString) ?: UUID.randomUUID()
            val stored = dao.getById(id)
            val number = (posted["number"] as? kotlinx.serialization.json.JsonPrimitive)?.content
            // DEFAULT only adds: an existing id gives an ERROR result for that entry while the
            // others are still processed.
            if (stored != null && writeMode == WriteMode.DEFAULT) {
                return@map result(AddOrUpdateResult.StatusEnum.ERROR, id, number, "entry $id exists")
            }
            // ADD_OR_UPDATE lays the posted fields over the stored document, and posted nulls are
            // dropped so they keep the stored value: stored {"name":"A","number":"1"} with posted
            // {"name":null,"number":"2"} gives {"name":"A","number":"2"}. New entries and
            // ADD_OR_REPLACE use the posted object as it is.
            val merged = if (stored != null && writeMode == WriteMode.ADD_OR_UPDATE) {
                JsonObject(json.encodeToJsonElement(dao.serializer, stored).jsonObject + posted.filterValues { it != JsonNull })
            } else {
                posted
            }
            val value = try {
                // The resolved id is forced into the object, so a generated id ends up in the
                // stored document. Decoding errors from kotlinx.serialization are
                // IllegalArgumentExceptions and become an ERROR result for this entry only.
                json.decodeFromJsonElement(dao.serializer, JsonObject(merged + ("id" to kotlinx.serialization.json.JsonPrimitive(id.toString()))))
            } catch (e: IllegalArgumentException) {
                return@map result(AddOrUpdateResult.StatusEnum.ERROR, id, number, e.message.orEmpty())
            }
            // Stores each entry on its own as soon as it decodes.
            dao.store(listOf(value))
            // The message tells whether the id was new ("added") or already stored ("updated").
            result(AddOrUpdateResult.StatusEnum.OK, id, number, if (stored == null) "added" else "updated")
        }
    }
    call.respond(results)
}

/**
 * Builds one result line, wrapping the status in an EnumWrapper under its enum name.
 */
private fun result(status: AddOrUpdateResult.StatusEnum, id: UUID, number: String?, message: String) = AddOrUpdateResult(
    status = EnumWrapper(status.name, arrayOf(status), AddOrUpdateResult.StatusEnum::class),
    message = message,
    id = id,
    number = number,
)
