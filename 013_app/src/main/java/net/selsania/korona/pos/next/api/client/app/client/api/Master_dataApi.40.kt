package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.SectorSchema

// Declared in other parts of this class:
//   class PostSectorParameter
//   class PostSectorResponse
class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {
    /**
     * Posts the given sectors to the master-data sector endpoint.
     */
    suspend fun postSector(
        requestBody: List<SectorSchema>?,
        parameterConfiguration: PostSectorParameter.() -> Unit = {},
    ): PostSectorResponse {
        // Starts from a fresh parameter object on each call. The default empty lambda leaves every
        // parameter at its default.
        val param = PostSectorParameter().apply { parameterConfiguration() }

        val urlString = "$baseUrl/pos-next/v1/master-data/sector"

        return httpClient.post(urlString) {
            // Only added to the query when writeMode is set
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }.run {
            // Only status 200 parses the body as results. Every other status, other 2xx codes
            // included, returns a response without a result.
            when (status.value) {
                200 -> {
                    PostSectorResponse(
                        status = status,
                        headers = headers.toMap(),
                        result = body<List<AddOrUpdateResultSchema>>(),
                    )
                }

                else -> {
                    PostSectorResponse(
                        status = status,
                        headers = headers.toMap(),
                    )
                }
            }
        }
    }
}
