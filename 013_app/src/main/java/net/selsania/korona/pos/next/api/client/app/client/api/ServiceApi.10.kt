package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.CheckDifferencePaymentMethodResultSchema
import net.selsania.korona.pos.next.api.client.app.model.CheckDifferencePaymentMethodSchema
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema
import net.selsania.korona.pos.next.api.client.app.model.SignalLightStateSchema

/**
 * Each path is appended to baseUrl after a slash, so a baseUrl ending in "/" yields a double slash
 * in every request URL.
 */
class ServiceApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {
    /**
     * Posts the payment method difference check.
     * The body is read for status 200 and 400 only; any other status keeps just status and headers.
     */
    suspend fun postUtilCheckDifferencePaymentMethod(requestBody: CheckDifferencePaymentMethodSchema?): PostUtilCheckDifferencePaymentMethodResponse {
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/check-difference/payment-method") {
            setBody(requestBody)
        }
        // Matching is on the exact code, so a 201 or 204 falls to the else branch with no result
        // read.
        return when (response.status.value) {
            200 -> PostUtilCheckDifferencePaymentMethodResponse(
                response.status,
                response.headers.toMap(),
                response.body<CheckDifferencePaymentMethodResultSchema>(),
            )

            // The error is passed by name because the third positional slot holds the result, as
            // the 200 branch shows.
            400 -> PostUtilCheckDifferencePaymentMethodResponse(
                response.status,
                response.headers.toMap(),
                error = response.body<FailedServiceResponseSchema>(),
            )

            else -> PostUtilCheckDifferencePaymentMethodResponse(
                response.status,
                response.headers.toMap(),
            )
        }
    }

    /**
     * Posts the signal light state.
     * Only a 400 response has its body read.
     */
    suspend fun postUtilSignalLightState(requestBody: SignalLightStateSchema?): PostUtilSignalLightStateResponse {
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/signal-light/state") {
            setBody(requestBody)
        }
        // No success body is read, so callers judge the outcome from the status alone.
        return when (response.status.value) {
            400 -> PostUtilSignalLightStateResponse(
                response.status,
                response.headers.toMap(),
                response.body<FailedServiceResponseSchema>(),
            )

            else -> PostUtilSignalLightStateResponse(
                response.status,
                response.headers.toMap(),
            )
        }
    }
}
