package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.InfoTextSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    // Posts the info texts; the body is only read for a 200 response.
    suspend fun postInfoText(
        requestBody: List<InfoTextSchema>?,
        parameterConfiguration: (PostInfoTextParameter) -> Unit = {},
    ): PostInfoTextResponse {
        // The caller's lambda runs on a fresh default instance, so the empty default sends default
        // parameters.
        val param = PostInfoTextParameter().apply(parameterConfiguration)
        val httpResponse = httpClient.post("$baseUrl/pos-next/v1/master-data/infoText") {
            // Ktor's parameter() adds nothing when the value is null, so an unset writeMode leaves
            // the query string without it.
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }
        // Only an exact 200 reads the body. Other success codes such as 201 or 204 fall to the
        // else branch, so their response carries status and headers only.
        return when (httpResponse.status.value) {
            200 -> PostInfoTextResponse(
                status = httpResponse.status,
                headers = httpResponse.headers.toMap(),
                body = httpResponse.body<List<AddOrUpdateResultSchema>>(),
            )
            else -> PostInfoTextResponse(
                status = httpResponse.status,
                headers = httpResponse.headers.toMap(),
            )
        }
    }
}
