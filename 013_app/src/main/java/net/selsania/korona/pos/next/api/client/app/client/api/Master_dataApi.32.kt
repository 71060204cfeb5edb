package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.PosSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {

    /**
     * Posts POS master data and returns the per-entry results; on a non-200 status only the
     * status and headers are returned.
     */
    suspend fun postPos(requestBody: List<PosSchema>?, parameterConfiguration: (PostPosParameter) -> Unit = {}): PostPosResponse {
        // A fresh parameter object per call, filled by the caller's lambda before the request is
        // built.
        val parameterObject = PostPosParameter()
        parameterConfiguration(parameterObject)
        val response = httpClient.post("$baseUrl/pos-next/v1/master-data/pos") {

            // Ktor omits the query parameter when writeMode is null.
            parameter("writeMode", parameterObject.writeMode)

            setBody(requestBody)
        }

        // Only exact 200 counts as success; any other status, including other 2xx codes, returns
        // without reading the body.
        if (response.status.value !in listOf(200)) return PostPosResponse(response.status, response.headers.toMap())

        return PostPosResponse(response.status, response.headers.toMap(), response.call.body<List<AddOrUpdateResultSchema>>())
    }

}
