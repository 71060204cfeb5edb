package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageSectorSchema

public class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {

    /**
     * Return paged sector master data entries.
     * Responses:
     *  - 200: the paged sectors in [GetSectorResponse.initialSchema].
     *  - 400: the error in [GetSectorResponse.errorSchema].
     *  - any other status: only status and headers.
     *
     * @param parameterConfiguration configures the [GetSectorParameter] for this service call
     * @return [GetSectorResponse]
     */
    public suspend fun getSector(parameterConfiguration: (GetSectorParameter) -> Unit = {}): GetSectorResponse {
        val _parameter = GetSectorParameter(
        )
        // The caller mutates a fresh parameter object before the request is built; the default
        // no-op lambda keeps the parameter's own defaults.
        parameterConfiguration(_parameter)
        // baseUrl is joined with a leading slash, so a base URL ending in "/" yields "//pos-next".
        val response = httpClient.get("$baseUrl/pos-next/v1/master-data/sector"){
            // Ktor's parameter() appends nothing for a null value, so fields left unset are left
            // out of the query instead of being sent empty.
            parameter("page", _parameter.page)
            parameter("size", _parameter.size)
            parameter("id", _parameter.id)
            parameter("number", _parameter.number)
            parameter("name", _parameter.name)
            parameter("revision", _parameter.revision)
            parameter("sort", _parameter.sort)
            parameter("sortDirection", _parameter.sortDirection)
            // filters are sent as a JSON-encoded list
            parameter("filters", _parameter.filters?.let { json.encodeToString(it) })

        }
        // A 200 or 400 body that doesn't match its schema makes body() throw instead of returning
        // a response.
        return when(response.status.value){
            200 -> {
                GetSectorResponse(
                    response.status,
                    response.headers.toMap(),
                    initialSchema = response.body<MasterDataPageSectorSchema>(),
                )
            }
            400 -> {
                GetSectorResponse(
                    response.status,
                    response.headers.toMap(),
                    errorSchema = response.body<MasterDataPageErrorSchema>(),
                )
            }
            else -> {
                // No body is read here, so both schemas stay unset.
                GetSectorResponse(
                    response.status,
                    response.headers.toMap(),
                )
            }
        }
    }

}
