package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.ExternalSystemCallSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {
    suspend fun postExternalSystemCall(
        requestBody: List<ExternalSystemCallSchema>?,
        parameterConfiguration: (PostExternalSystemCallParameter) -> Unit = {},
    ): PostExternalSystemCallResponse {
        // Each call configures a fresh parameter object, so no settings carry over between calls.
        val param = PostExternalSystemCallParameter().apply(parameterConfiguration)
        // baseUrl is joined by plain concatenation, so it should not end with a slash.
        val response = httpClient.post(baseUrl + "/pos-next/v1/master-data/externalSystemCall") {
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }
        // Only status 200 reads the body as a list of results. Every other status returns just
        // status and headers, so callers must check the status before using the results.
        return when (response.status.value) {
        200->{
                PostExternalSystemCallResponse(response.status, response.headers.toMap(), response.body<List<AddOrUpdateResultSchema>>())
            }
            else->{
                PostExternalSystemCallResponse(response.status, response.headers.toMap())
            }
        }
    }

    suspend fun getImageIdStatic(id: UUID): GetImageIdStaticResponse {
        val response = httpClient.get(baseUrl + "/pos-next/v1/master-data/image/${id}/static")
        // The response body is not read; only status and headers are returned
        return when (response.status.value) {
            else->{
                GetImageIdStaticResponse(response.status, response.headers.toMap())
            }
        }
    }
}
