package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.ImageSchema

/**
 * baseUrl is joined to a path that starts with "/", so a trailing slash on baseUrl yields "//" in
 * the URL.
 */
class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    /**
     * @param requestBody
     * @param parameterConfiguration configures the [PostImageParameter] of the request
     *
     *  **[HTTP_200]**
     *         The request has succeeded.
     */
    suspend fun postImage(requestBody: kotlin.collections.List<ImageSchema>?, parameterConfiguration: PostImageParameter.() -> Unit = {}): PostImageResponse {
        // If the configuration leaves writeMode null, Ktor's parameter() leaves it out of the
        // query.
        val param = PostImageParameter().apply(parameterConfiguration)

        val localVariableHttpMethod = HttpMethod.Post

        // create a new builder for the request
        val localVariableBuilder = HttpRequestBuilder()

        // set the HTTP method for the request
        localVariableBuilder.method = localVariableHttpMethod

        // render the endpoint for the request
        localVariableBuilder.url("${this@Master_dataApi.baseUrl}/pos-next/v1/master-data/image")

        // append query parameters if required
        localVariableBuilder.parameter("writeMode", param.writeMode)

        localVariableBuilder.setBody<kotlin.collections.List<ImageSchema>?>(requestBody)

        val localVariableStatement = HttpStatement(localVariableBuilder, httpClient)
        val localVariableResponse = localVariableStatement.execute()

        return when (localVariableResponse.status.value) {
            // Only a 200 response has its body decoded into the result list. Any other status,
            // including other 2xx codes, returns just the status and headers, so callers must
            // check the status before reading the body.
            200 -> PostImageResponse(localVariableResponse.status, localVariableResponse.headers.toMap(), localVariableResponse.body<kotlin.collections.List<AddOrUpdateResultSchema>>())
            else -> PostImageResponse(localVariableResponse.status, localVariableResponse.headers.toMap())
        }
    }

}
