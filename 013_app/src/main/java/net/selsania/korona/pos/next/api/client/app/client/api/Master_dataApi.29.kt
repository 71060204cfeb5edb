package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.bodyNullable
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.util.toMap
import io.ktor.util.reflect.typeInfo
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPagePaymentMethodSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {
    
    suspend fun getPaymentMethod(parameterConfiguration: GetPaymentMethodParameter.() -> Unit = {},
    ): GetPaymentMethodResponse {
        val param = GetPaymentMethodParameter()
        parameterConfiguration(param)
        val builder = HttpRequestBuilder()
        // baseUrl is joined as is; a trailing slash on it yields a double slash in the path.
        builder.url(baseUrl + "/pos-next/v1/master-data/paymentMethod")
        
        // Ktor's parameter() skips null values, so unset fields are left out of the query string
        // instead of sent empty.
        builder.parameter("page", param.page)
        builder.parameter("size", param.size)
        builder.parameter("id", param.id)
        builder.parameter("number", param.number)
        builder.parameter("name", param.name)
        builder.parameter("revision", param.revision)
        builder.parameter("sort", param.sort)
        builder.parameter("sortDirection", param.sortDirection)
        // filters are sent as a JSON-encoded list
        builder.parameter("filters", param.filters?.let { json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it) })
    
        builder.method = io.ktor.http.HttpMethod.Get
        val httpStatement = HttpStatement(builder, httpClient)
        val response = httpStatement.execute()
    
        when(response.status.value) {
        
            200 -> {
                // A null body fails the cast to the non-null page type and throws, so a returned
                // 200 always carries a page.
                return GetPaymentMethodResponse(response.status, response.headers.toMap(), response.call.bodyNullable(
                    typeInfo<MasterDataPagePaymentMethodSchema>()
                ) as MasterDataPagePaymentMethodSchema)
            
            }
            400 -> {
                return GetPaymentMethodResponse(response.status, response.headers.toMap(), masterDataPageErrorSchema = response.call.bodyNullable(
                    typeInfo<MasterDataPageErrorSchema>()
                ) as MasterDataPageErrorSchema)
            
            }
            else -> {
                // Any status other than 200 or 400 gets only status and headers; the body is not
                // read.
                return GetPaymentMethodResponse(response.status, response.headers.toMap())
            
            }
        }
    }
    
}
