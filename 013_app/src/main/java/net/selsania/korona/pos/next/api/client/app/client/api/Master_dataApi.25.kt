package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.util.toMap
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageLanguageSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {

    /**
    * fetch a list of master-data language
    * This method performs a &#x60;GET&#x60; request to &#x60;/pos-next/v1/master-data/language&#x60;.
    * 
    * @param parameterConfiguration the lambda to configure the parameter
    * @return the response status and headers, with the parsed body for status 200 or 400
    */
    
    @Suppress("LocalVariableName")
    suspend fun getLanguage(parameterConfiguration: (GetLanguageParameter) -> Unit = {}) : GetLanguageResponse {
        
val parameter = GetLanguageParameter()
// The lambda fills in this fresh object before the request is built.
parameterConfiguration(parameter)

        val httpResponse = httpClient.prepareGet("$baseUrl/pos-next/v1/master-data/language") {
            
            // Ktor's parameter() skips null values, so unset fields are left out of the query
            // string.
            parameter("page", parameter.page)
parameter("size", parameter.size)
parameter("id", parameter.id)
parameter("number", parameter.number)
parameter("name", parameter.name)
parameter("revision", parameter.revision)
parameter("sort", parameter.sort)
parameter("sortDirection", parameter.sortDirection)
// filters are sent as one JSON-encoded query parameter
parameter("filters", parameter.filters?.let {
    // The injected Json instance's settings decide the filter format sent.
    json.encodeToString(it)
})


        }.execute()
        // Only 200 and 400 bodies are parsed; other statuses return just the status and headers.
        return when (httpResponse.status.value) {
                200 -> GetLanguageResponse(
                    status = httpResponse.status,
                    headers = httpResponse.headers.toMap(),
                content200 = httpResponse.body<MasterDataPageLanguageSchema>()
                )
                
                400 -> GetLanguageResponse(
                    status = httpResponse.status,
                    headers = httpResponse.headers.toMap(),
                content400 = httpResponse.body<MasterDataPageErrorSchema>()
                )
                
        else -> GetLanguageResponse(status = httpResponse.status, headers = httpResponse.headers.toMap())
            }
    }
}
