package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.CashierRoleSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    @Suppress("UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER")
    suspend fun postCashierRole(
        requestBody: List<CashierRoleSchema>?,
        parameterConfiguration: (PostCashierRoleParameter) -> Unit = {}
    ): PostCashierRoleResponse {
        val localVariableParameter = PostCashierRoleParameter()
        parameterConfiguration.invoke(localVariableParameter)

        // baseUrl is joined as-is, so it should have no trailing slash.
        val urlString = baseUrl + "/pos-next/v1/master-data/cashierRole"
        val localVariableBody = requestBody
        val response = httpClient.post {
            url(urlString)
                val localVariableWriteMode = localVariableParameter.writeMode
                // writeMode is sent only when the configuration lambda set it, so the server sees
                // no parameter rather than an empty value.
                if (localVariableWriteMode != null) {
                    parameter("writeMode", localVariableWriteMode)
                }
            setBody(localVariableBody)
        }
        return when {
            // Only an exact 200 has its body parsed; every other status, including other 2xx
            // codes, returns a null body with status and headers kept.
            response.status.value == 200 -> PostCashierRoleResponse(
                status = response.status,
                headers = response.headers.toMap(),
                body = response.body<List<AddOrUpdateResultSchema>>()
            )
            else -> PostCashierRoleResponse(
                status = response.status,
                headers = response.headers.toMap(),
                body = null
            )
        }
    }

}
