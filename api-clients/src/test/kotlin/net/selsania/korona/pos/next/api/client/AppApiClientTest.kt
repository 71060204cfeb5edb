/*
 * Each test builds a PosNextAppApiClient on a Ktor MockEngine whose one handler records every
 * request and its body text into the two lists, then answers with a fixed status and JSON body.
 * After the call, the test reads the recorded request back to check the method, path, query
 * parameters and body. It then checks which status-keyed body field of the response was filled.
 * The tests read the lists with single(), so each test must send exactly one request.
 */
package net.selsania.korona.pos.next.api.client

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.config
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.request.HttpRequestData
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.client.api.Master_dataApi
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataTagFilterNumber
import net.selsania.korona.pos.next.api.client.app.model.ProductSchema
import net.selsania.korona.pos.next.api.client.app.openapi.common.ClientConfig

/**
 * The client of the server's own API builds its requests as the server's routes read them and
 * decodes the answers by status.
 */
class AppApiClientTest {
    /**
     * Requests in the order they were sent; every test expects exactly one.
     */
    private val requests = mutableListOf<HttpRequestData>()
    /**
     * Body text of each request, at the same index as its entry in requests, since the handler
     * appends to both in one call.
     */
    private val bodies = mutableListOf<String>()

    /**
     * Every request to this client gets the same status and body, marked as JSON so the client
     * decodes it into the response model.
     */
    private fun client(status: HttpStatusCode, body: String): PosNextAppApiClient {
        val engine = MockEngine.config {
            addHandler { request ->
                requests += request
                // The outgoing body is read here, inside the handler, so the text that was
                // actually sent can be parsed later.
                bodies += String(request.body.toByteArray())
                respond(body, status, headersOf(HttpHeaders.ContentType, ContentType.Application.Json.toString()))
            }
        }
        // The config is typed for the mock engine's own config class, but the client takes
        // ClientConfig<HttpClientEngineConfig>; erasure leaves the cast unchecked at run time.
        @Suppress("UNCHECKED_CAST")
        return PosNextAppApiClient("http://127.0.0.1:8080/", ClientConfig(engine) as ClientConfig<HttpClientEngineConfig>)
    }

    @Test
    fun `a master data page is asked for with its query and decoded`() = runBlocking {
        // The extra "unknown" key makes decoding pass only if fields missing from the model are
        // tolerated; the paging numbers themselves are not asserted.
        val pageJson = """{"currentPage":2,"pagesTotal":3,"resultsPage":1,"resultsTotal":21,
            "results":[{"id":"123e4567-e89b-12d3-a456-426614174000","name":"Cola","number":"7",
            "codes":[{"productCode":"4001"}],"assortment":{"name":"Drinks","number":"1"},"unknown":1}]}"""
        // The builder lambda sets the query parameters; any it leaves unset must not appear in the
        // URL.
        val response = client(HttpStatusCode.OK, pageJson).master_data.getProduct {
            page = 2
            size = 10
            name = "Cola"
            sortDirection = Master_dataApi.GetProductSortDirectionEnum.ASCENDING
            // A tag filter is an object, so it goes into the query as JSON with a "type"
            // discriminator, as checked below.
            tag = MasterDataTagFilterNumber("12")
        }
        val request = requests.single()
        assertEquals(HttpMethod.Get, request.method)
        assertEquals("/pos-next/v1/master-data/product", request.url.encodedPath)
        assertEquals("2", request.url.parameters["page"])
        assertEquals("10", request.url.parameters["size"])
        assertEquals("Cola", request.url.parameters["name"])
        assertEquals("ASCENDING", request.url.parameters["sortDirection"])
        val tag = Json.parseToJsonElement(request.url.parameters["tag"]!!).jsonObject
        assertEquals("MasterDataTagFilterNumber", tag["type"]!!.jsonPrimitive.content)
        assertEquals("12", tag["number"]!!.jsonPrimitive.content)
        // id was never set, so it is left out rather than sent empty.
        assertNull(request.url.parameters["id"])

        // A 200 answer is decoded into response200Body, and the 400 field stays null.
        val product = response.response200Body!!.results.single()
        assertEquals("Cola", product.name)
        assertEquals("4001", product.codes!!.single().productCode)
        assertEquals("Drinks", product.assortment!!.name)
        assertNull(response.response400Body)
    }

    @Test
    fun `an error answer is decoded as the error body`() = runBlocking {
        // An empty builder sends no filters; the 400 answer lands only in response400Body.
        val response = client(HttpStatusCode.BadRequest, """{"message":"bad filter"}""").master_data.getProduct {}
        assertEquals(HttpStatusCode.BadRequest, response.httpStatus)
        assertNull(response.response200Body)
        assertEquals("bad filter", response.response400Body!!.message)
    }

    @Test
    fun `master data is posted as a JSON list with its write mode`() = runBlocking {
        val result = """[{"action":"ADDED","status":"OK","number":"7"}]"""
        val response = client(HttpStatusCode.OK, result).master_data.postProduct(listOf(ProductSchema(name = "Cola", number = "7"))) {
            // Taking the first constant keeps the test independent of which write modes exist; the
            // query must carry that constant's name.
            writeMode = Master_dataApi.PostProductWriteModeEnum.values().first()
        }
        val request = requests.single()
        assertEquals(HttpMethod.Post, request.method)
        assertEquals(Master_dataApi.PostProductWriteModeEnum.values().first().name, request.url.parameters["writeMode"])
        // Even a single product is sent as a JSON array.
        val sent = Json.parseToJsonElement(bodies.single()).jsonArray.single().jsonObject
        assertEquals("Cola", sent["name"]!!.jsonPrimitive.content)
        // The array answer decodes into a list with one result per posted product.
        assertEquals(AddOrUpdateResultSchema.StatusEnum.OK, response.response200Body!!.single().status)
    }
}
