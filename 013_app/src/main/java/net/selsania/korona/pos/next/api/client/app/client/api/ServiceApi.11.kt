package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema
import net.selsania.korona.pos.next.api.client.app.model.PaymentTerminalActionSchema
import net.selsania.korona.pos.next.api.client.app.model.ScannerCommandSchema

/**
 * Holds the utility calls that send payment terminal actions and scanner commands,
 * along with empty default configuration blocks for several parameter classes.
 */
@Suppress("UNUSED_PARAMETER")
class ServiceApi(private val httpClient: HttpClient, private val baseUrl: String) {

    private fun getCustomerOrdersParameterBlock(parameter: GetCustomerOrdersParameter) {}

    private fun getEndOfDayStatementsParameterBlock(parameter: GetEndOfDayStatementsParameter) {}

    private fun getEndOfDayStatementByIdPrintPreviewParameterBlock(parameter: GetEndOfDayStatementByIdPrintPreviewParameter) {}

    private fun getPosTransactionsParkedParameterBlock(parameter: GetPosTransactionsParkedParameter) {}

    private fun getPosTransactionsBookedParameterBlock(parameter: GetPosTransactionsBookedParameter) {}

    private fun postPosTransactionsVoidParameterBlock(parameter: PostPosTransactionsVoidParameter) {}

    private fun getPosTransactionsPrintPreviewParameterBlock(parameter: GetPosTransactionsPrintPreviewParameter) {}

    private fun postPosTransactionsReprintParameterBlock(parameter: PostPosTransactionsReprintParameter) {}

    private fun postUtilPrintParameterBlock(parameter: PostUtilPrintParameter) {}

    private fun getUtilPrintPreviewParameterBlock(parameter: GetUtilPrintPreviewParameter) {}

    suspend fun postUtilPaymentTerminalAction(requestBody: PaymentTerminalActionSchema? = null): PostUtilPaymentTerminalActionResponse {
        // baseUrl is joined by plain concatenation, so a trailing slash in it produces a double
        // slash before pos-next.
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/payment-terminal/action") {
            setBody(requestBody)
        }

        // Only a 400 response carries an error body
        if (response.status.value != 400) {
            // Every status but 400, including other 4xx and 5xx codes, returns status and headers
            // only, and the body is never read.
            return PostUtilPaymentTerminalActionResponse(response.status, response.headers.toMap())
        }
        // Reached only on a 400. body() throws if that body cannot be read as
        // FailedServiceResponseSchema, so a malformed error reply surfaces as an exception, not a
        // response.
        return PostUtilPaymentTerminalActionResponse(
            response.status,
            response.headers.toMap(),
            response.body<FailedServiceResponseSchema>()
        )
    }

    suspend fun postUtilScannerCommand(requestBody: ScannerCommandSchema? = null): PostUtilScannerCommandResponse {
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/barcode-scanner/command") {
            setBody(requestBody)
        }

        // Only a 400 response carries an error body
        if (response.status.value != 400) {
            return PostUtilScannerCommandResponse(response.status, response.headers.toMap())
        }
        // As with the terminal call, body() throws if the 400 body does not match
        // FailedServiceResponseSchema.
        return PostUtilScannerCommandResponse(
            response.status,
            response.headers.toMap(),
            response.body<FailedServiceResponseSchema>()
        )
    }
}
