package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.OrganizationalUnitSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {

    /**
     * POST organizational units
     *
     * @param parameterConfiguration A block which configures the parameter object
     * @return the status and headers of the response, and its body if the status is HTTP 200
     */
    public suspend fun postOrganizationalUnit(requestBody: kotlin.collections.List<OrganizationalUnitSchema>?, parameterConfiguration: PostOrganizationalUnitParameter.() -> Unit = {}): PostOrganizationalUnitResponse {
        // With the default empty block, the parameter object keeps its own defaults.
        val param = PostOrganizationalUnitParameter().apply(parameterConfiguration)
        // baseUrl is joined to the path as is, so a trailing slash on baseUrl gives a double
        // slash.
        val response = httpClient.post(baseUrl + "/pos-next/v1/master-data/organizationalUnit") {
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }

        // Any status other than 200 is returned without a body
        if (response.status.value != 200) {
            return PostOrganizationalUnitResponse(response.status, response.headers.toMap())
        }

        val code = response.status
        val map = response.headers.toMap()
        // The body is deserialized only after the 200 check, so a failed call never tries to parse
        // an error payload as a list of results.
        val list = response.body<kotlin.collections.List<AddOrUpdateResultSchema>>()
        return PostOrganizationalUnitResponse(code, map, list)
    }

}
