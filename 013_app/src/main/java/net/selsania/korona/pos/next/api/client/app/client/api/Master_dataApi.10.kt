package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.CashierVerificationRequirementSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    /**
     * POST /pos-next/v1/master-data/cashierVerificationRequirement
     *
     * @param requestBody the cashier verification requirements to send
     * @param parameterConfiguration sets the query parameters, such as writeMode
     * @return status and headers, and on status 200 the list of add-or-update results
     */

    suspend fun postCashierVerificationRequirement(
        requestBody: List<CashierVerificationRequirementSchema>?,
        parameterConfiguration: PostCashierVerificationRequirementParameter.() -> Unit ={}
    ): PostCashierVerificationRequirementResponse {
        // The configuration lambda runs on a fresh instance, so the default empty lambda keeps
        // every parameter at its default.
        val parameter: PostCashierVerificationRequirementParameter
        = PostCashierVerificationRequirementParameter().also(parameterConfiguration)

        val response = httpClient.post(this.baseUrl + "/pos-next/v1/master-data/cashierVerificationRequirement") {
            // If writeMode is null, Ktor's parameter() adds nothing, so the query string then has
            // no writeMode.
            parameter("writeMode", parameter.writeMode)
            setBody(requestBody)

        }
        // Only status 200 reads the body as a result list. Every other status, including other 2xx
        // codes, returns just status and headers and does not throw, so callers must check the
        // status.
        return if (response.status.value == HttpStatusCode.OK.value) {
            PostCashierVerificationRequirementResponse(response.status, response.headers.toMap(), response.body<List<AddOrUpdateResultSchema>>())
        } else {
            PostCashierVerificationRequirementResponse(response.status, response.headers.toMap())
        }
    }

}
