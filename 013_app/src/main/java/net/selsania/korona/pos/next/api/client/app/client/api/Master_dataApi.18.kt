package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.CustomerGroupSchema
import kotlin.reflect.typeOf

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    /**
     * Posts the given customer groups to the master data endpoint, passing the configured write mode as query parameter.
     * The result list is only read when the server answers with status 200.
     */
    suspend fun postCustomerGroup(requestBody: List<CustomerGroupSchema>?, parameterConfiguration: (PostCustomerGroupParameter) -> Unit = {}): PostCustomerGroupResponse {
        val param = PostCustomerGroupParameter()
        parameterConfiguration.invoke(param)

        // Plain concatenation, so a baseUrl ending in "/" gives "//pos-next/...".
        val url = baseUrl + "/pos-next/v1/master-data/customerGroup"
        // Ktor adds no query parameter when writeMode is null.
        val statement = HttpStatement(HttpRequestBuilder().apply { method = HttpMethod.Post; url(url); parameter("writeMode", param.writeMode); 
            if (requestBody == null) {
                // A null list sends the request with no content.
                body = NullBody
                // If typeOf throws, the body type keeps only the List class and carries no element
                // type.
                bodyType = TypeInfo(List::class, try { typeOf<List<CustomerGroupSchema>?>() } catch (e: Throwable) { null })
            } else if (requestBody is OutgoingContent) {
                body = requestBody
                bodyType = null
            } else {
                body = requestBody
                bodyType = TypeInfo(List::class, try { typeOf<List<CustomerGroupSchema>?>() } catch (e: Throwable) { null })
            }
        }, httpClient)
        val response: HttpResponse = statement.execute()
        // Only status 200 decodes the result list; any other status, including other 2xx codes,
        // returns status and headers with no body.
        if (response.status.value == 200) {
            return PostCustomerGroupResponse(
                status = response.status,
                headers = response.headers.toMap(),
                body = response.call.body<List<AddOrUpdateResultSchema>>(),
            )
        }
        return PostCustomerGroupResponse(
            status = response.status,
            headers = response.headers.toMap()
        )
    }
}
