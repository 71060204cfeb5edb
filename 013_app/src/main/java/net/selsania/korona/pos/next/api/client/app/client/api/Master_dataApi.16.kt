package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.CustomerSchema

public class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    /**
     * Posts a list of customers to the master data customer endpoint.
     *
     * @param requestBody customers to send; a null list is sent as an empty body
     * @param parameterConfiguration configures the optional query parameters, such as writeMode
     * @return the status and headers of the response, with the result list when the status is 200
     */
    public suspend fun postCustomer(requestBody: List<CustomerSchema>?, parameterConfiguration: PostCustomerParameter.() -> Unit = {}): PostCustomerResponse {
        val param = PostCustomerParameter().apply(parameterConfiguration)

        // baseUrl is joined with a leading slash, so it should not end in one.
        val localVariableResponse = httpClient.post("$baseUrl/pos-next/v1/master-data/customer") {
            // Ktor's parameter adds nothing for a null value, so an unset writeMode is left out of
            // the query.
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }

        // Only an exact 200 decodes the body as a result list. Any other status, including other
        // 2xx codes, returns just the status and headers, and the body is never read.
        if (localVariableResponse.status.value == 200) {
            return PostCustomerResponse(
                    status = localVariableResponse.status,
                    headers = localVariableResponse.headers.toMap(),
                    body = localVariableResponse.body<List<AddOrUpdateResultSchema>>()
            )
        }
        return PostCustomerResponse(
            status = localVariableResponse.status,
            headers = localVariableResponse.headers.toMap()
        )
    }

}
