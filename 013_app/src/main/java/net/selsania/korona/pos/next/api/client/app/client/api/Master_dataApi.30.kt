package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.PaymentMethodSchema

public class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {
    /**
     * @param requestBody PaymentMethod
     * @param parameterConfiguration PostPaymentMethodParameter.() -> Unit {}
     * @return PostPaymentMethodResponse
     */
    public suspend fun postPaymentMethod(
        requestBody: kotlin.collections.List<PaymentMethodSchema>?,
        parameterConfiguration: PostPaymentMethodParameter.() -> Unit = {},
    ): PostPaymentMethodResponse {
        val parameterBuilder = PostPaymentMethodParameter()
        // The configuration runs before the request is built, so writeMode already holds whatever
        // it set when it is sent as a query parameter.
        parameterBuilder.parameterConfiguration()

        val response = httpClient.post("${baseUrl}/pos-next/v1/master-data/paymentMethod") {
            parameter("writeMode", parameterBuilder.writeMode)
            setBody(requestBody)
        }

        // Only status 200 decodes the body as a list of results. Every other status, including
        // other 2xx codes, returns just the status and headers.
        when(response.status.value) {
            200 -> return PostPaymentMethodResponse(
                response.status,
                response.headers.toMap(),
                response.body<kotlin.collections.List<AddOrUpdateResultSchema>>(),
            )
            else -> return PostPaymentMethodResponse(
                response.status,
                response.headers.toMap(),
            )
        }
    }
}
