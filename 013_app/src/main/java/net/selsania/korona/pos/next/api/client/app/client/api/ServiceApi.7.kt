package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema
import net.selsania.korona.pos.next.api.client.app.model.InputActionResultSchemaInterface
import net.selsania.korona.pos.next.api.client.app.model.InputActionSchema

/**
 * Service API for the POS application.
 *
 * @property httpClient The HTTP client.
 * @property baseUrl The base URL of the service.
 */
class ServiceApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    /**
     * POST /pos-next/v1/service/pos-transactions/{number}/reprint
     * Reprint POS transaction
     *
     * @param number The number of the POS transaction.
     * @param parameterConfiguration An optional configuration lambda for setting up
     * the PostPosTransactionsReprint parameters. Allows customization of the request parameters.
     * @return The response containing the result of the receipt reprint operation.
     */
    suspend fun postPosTransactionsReprint(
        number: String,
        parameterConfiguration: (PostPosTransactionsReprintParameter) -> Unit = { param ->
            param.apply {
            }
        }
    ): PostPosTransactionsReprintResponse {
        // A new parameter object is built for each call, and the lambda fills it in before the
        // request is built. The default lambda leaves every field unset.
        val param = PostPosTransactionsReprintParameter()
        parameterConfiguration(param)
        val resp = httpClient.post("$baseUrl/pos-next/v1/service/pos-transactions/$number/reprint") {
            // Ktor's parameter() skips null values, so fields the lambda leaves null are left out
            // of the query string.
            parameter("source", param.source)
            parameter("format", param.format)
            parameter("paymentTerminalReceiptPrintMode", param.paymentTerminalReceiptPrintMode)
        }

        // Only a 400 body is decoded, and it goes into data. Any other status, success included,
        // returns just the status and headers without reading the body.
        return when (resp.status.value) {
            400 -> {
                val responseBody = resp.body<FailedServiceResponseSchema>()
                PostPosTransactionsReprintResponse(
                    httpStatus = resp.status,
                    httpHeaders = resp.headers.toMap(),
                    data = responseBody
                )
            }

            else -> PostPosTransactionsReprintResponse(
                httpStatus = resp.status,
                httpHeaders = resp.headers.toMap()
            )
        }
    }

    /**
     * POST /pos-next/v1/service/actions/input-action/simulate
     * Simulate input action
     *
     * @param requestBody The schema for consuming an input action on a POS.
     * @return The response containing the result of the simulated input action.
     */
    suspend fun postUtilSimulateInputAction(requestBody: InputActionSchema?): PostUtilSimulateInputActionResponse {
        val resp = httpClient.post("$baseUrl/pos-next/v1/service/actions/input-action/simulate") {
            setBody(requestBody)
        }

        // A 200 body is decoded as the result and a 400 body as the failure. Any other status
        // returns no payload.
        return when (resp.status.value) {
            200 -> {
                val responseBody = resp.body<InputActionResultSchemaInterface>()
                PostUtilSimulateInputActionResponse(
                    httpStatus = resp.status,
                    httpHeaders = resp.headers.toMap(),
                    data = responseBody
                )
            }

            // Unlike the reprint call, the failure schema here is stored in error, not data.
            400 -> {
                val responseBody = resp.body<FailedServiceResponseSchema>()
                PostUtilSimulateInputActionResponse(
                    httpStatus = resp.status,
                    httpHeaders = resp.headers.toMap(),
                    error = responseBody
                )
            }

            else -> PostUtilSimulateInputActionResponse(
                httpStatus = resp.status,
                httpHeaders = resp.headers.toMap()
            )
        }
    }

}
