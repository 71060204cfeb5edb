package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {

    suspend fun postCommodityGroup(requestBody: kotlin.collections.List<net.selsania.korona.pos.next.api.client.app.model.CommodityGroupSchema>?, parameterConfiguration: PostCommodityGroupParameter.() -> kotlin.Unit = {}): PostCommodityGroupResponse {
        // Each call configures a fresh parameter object, so settings never carry over between
        // calls.
        val parameter = PostCommodityGroupParameter().apply(parameterConfiguration)
        val response = httpClient.post("${this.baseUrl}/pos-next/v1/master-data/commodityGroup") {
            // Ktor's parameter() skips null values, so an unset writeMode leaves the query string
            // without it.
            parameter("writeMode", parameter.writeMode)
            setBody(requestBody)
        }
        return when (response.status.value) {
            // Only a 200 has its body parsed, as a list of AddOrUpdateResultSchema.
            200 -> PostCommodityGroupResponse(response.status, response.headers.toMap(), response.body<kotlin.collections.List<net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema>>())
            // Any other status carries no parsed result
            else -> PostCommodityGroupResponse(response.status, response.headers.toMap())
        }
    }
}
