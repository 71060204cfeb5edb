package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.util.toMap
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCurrencySchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

// This file shows part of the Master_dataApi class: the currency lookup call. It builds a GET
// request from the optional parameters and decodes the response by its status code.
// Used here, declared in other parts:
//   class GetCurrencyParameter
//   class GetCurrencyResponse
class Master_dataApi (
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {



    /**
    *
    * 200 - Success
    * 400 - Erroneous request with custom application status code definition
    * 0 - Default error response.
    *
    * @param [parameterConfiguration] Provide additional parameters such as query parameters (Optional)
    * @return [GetCurrencyResponse]
    */
    public suspend fun getCurrency(parameterConfiguration: GetCurrencyParameter.() -> Unit = {
    }): GetCurrencyResponse {
        val param: GetCurrencyParameter = GetCurrencyParameter()
        // The block fills a fresh parameter object on every call, and the default block leaves
        // every field unset.
        parameterConfiguration.invoke(param)

        val result = httpClient.request("$baseUrl/pos-next/v1/master-data/currency") {
            url {
                // Ktor's parameter() skips null values, so unset fields are left out of the query
                // string rather than sent empty.
                parameter("page", param.page?.toString())
                parameter("size", param.size?.toString())
                parameter("id", param.id?.toString())
                parameter("number", param.number?.toString())
                parameter("name", param.name?.toString())
                parameter("revision", param.revision?.toString())
                parameter("sort", param.sort?.toString())
                parameter("sortDirection", param.sortDirection?.toString())
                // The whole filter list goes as one JSON array string in a single "filters"
                // parameter, not as repeated parameters.
                parameter("filters", param.filters?.let {  json.encodeToString<List<JsonFilterSchema>>(kotlinx.serialization.builtins.ListSerializer(JsonFilterSchema.serializer()), it)  })
            }
            method = HttpMethod.Get
        }

// Only 200 and 400 bodies are decoded; any other status returns just status and headers, without
// reading the body.
when(result.status.value) {
    200 -> return GetCurrencyResponse(
result.status, 
result.headers.toMap(),
result.body<MasterDataPageCurrencySchema>())
    // On 400 the success slot is null and the error schema fills the next slot.
    400 -> return GetCurrencyResponse(
result.status, 
result.headers.toMap(),
null, 
result.body<MasterDataPageErrorSchema>())

            else -> {
                return GetCurrencyResponse(result.status, result.headers.toMap())
            }
        }
    }

}
