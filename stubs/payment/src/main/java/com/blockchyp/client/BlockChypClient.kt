// Stand-in for the BlockChyp Java client library (com.blockchyp.client), which no registry
// serves. Holds only the members the BlockChyp device (payment) calls. Each call posts the
// request as JSON to <gateway>/api/<operation> and reads the JSON answer; the gateway address is
// the system property "blockchyp.gateway" (default https://api.blockchyp.com), so a run or test
// points it at a stand-in host on 127.0.0.1.
package com.blockchyp.client

import com.blockchyp.client.dto.AuthorizationRequest
import com.blockchyp.client.dto.AuthorizationResponse
import com.blockchyp.client.dto.BalanceRequest
import com.blockchyp.client.dto.BalanceResponse
import com.blockchyp.client.dto.CaptureRequest
import com.blockchyp.client.dto.CaptureResponse
import com.blockchyp.client.dto.RefundRequest
import com.blockchyp.client.dto.VoidRequest
import com.blockchyp.client.dto.VoidResponse
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * The keys the gateway checks.
 */
class APICredentials {
    var apiKey: String? = null
    var bearerToken: String? = null
    var signingKey: String? = null
}

/**
 * Receives the client's log output.
 */
interface PaymentLogger {
    fun debug(message: Any?)
    fun debug(message: Any?, th: Throwable?)
    fun error(message: Any?)
    fun error(message: Any?, th: Throwable?)
    fun fatal(message: Any?)
    fun fatal(message: Any?, th: Throwable?)
    fun info(message: Any?)
    fun info(message: Any?, th: Throwable?)
}

class BlockChypClient(private val credentials: APICredentials) {

    var paymentLogger: PaymentLogger? = null

    private val http: HttpClient = HttpClient.newHttpClient()

    private val json = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    fun charge(request: AuthorizationRequest): AuthorizationResponse = post("charge", request, request.timeout)

    fun refund(request: RefundRequest): AuthorizationResponse = post("refund", request, request.timeout)

    fun reverse(request: AuthorizationRequest): AuthorizationResponse = post("reverse", request, request.timeout)

    fun capture(request: CaptureRequest): CaptureResponse = post("capture", request, request.timeout)

    fun voidTx(request: VoidRequest): VoidResponse = post("void", request, request.timeout)

    fun balance(request: BalanceRequest): BalanceResponse = post("balance", request, request.timeout)

    private inline fun <Q, reified R> post(operation: String, request: Q, timeoutMillis: Int): R {
        val gateway = System.getProperty("blockchyp.gateway", "https://api.blockchyp.com")
        val body = json.writeValueAsString(request)
        paymentLogger?.debug("BlockChyp $operation: $body")
        val httpRequest = HttpRequest.newBuilder(URI.create("$gateway/api/$operation"))
            .header("Content-Type", "application/json")
            .header("Authorization", "Dual ${credentials.bearerToken}:${credentials.apiKey}")
            .timeout(Duration.ofMillis(if (timeoutMillis > 0) timeoutMillis.toLong() else 60000L))
            .POST(HttpRequest.BodyPublishers.ofString(body))
            .build()
        val response = http.send(httpRequest, HttpResponse.BodyHandlers.ofString())
        if (response.statusCode() / 100 != 2) {
            throw IllegalStateException("BlockChyp $operation failed with HTTP ${response.statusCode()}")
        }
        return json.readValue(response.body(), R::class.java)
    }
}
