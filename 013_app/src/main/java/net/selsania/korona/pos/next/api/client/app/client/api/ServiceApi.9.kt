package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema
import net.selsania.korona.pos.next.api.client.app.model.LogMessageRequestSchema
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema

/**
 * Paths are appended to baseUrl as plain strings, so a trailing slash gives a double slash.
 */
class ServiceApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    /**
     * Retrieve print preview
     *
     * @param parameterConfiguration configures the query parameters, e.g. usePrintTemplate
     * @return [GetUtilPrintPreviewResponse]
     */
    suspend fun getUtilPrintPreview(parameterConfiguration: (GetUtilPrintPreviewParameter) -> Unit = {}): GetUtilPrintPreviewResponse {
        // Defaults are built first, then the caller's lambda overrides fields.
        val parameter = GetUtilPrintPreviewParameter().apply(parameterConfiguration)
        val response = httpClient.get(baseUrl + "/pos-next/v1/service/util/print-preview") {
            // Ktor leaves a parameter out of the query when its value is null.
            parameter(
                "usePrintTemplate",
                parameter.usePrintTemplate
            )
        }
        // Only 200 and 400 have their bodies decoded. Any other status returns with both body and
        // rawFailBody null, so callers must check status.
        return when (response.status.value) {
            200 -> {
                GetUtilPrintPreviewResponse(
                    status = response.status,
                    headers = response.headers.toMap(),
                    body = response.body<PrintPreviewSchema>(),
                    rawFailBody = null
                )
            }
            // A 400 body is decoded as FailedServiceResponseSchema into rawFailBody, and body
            // stays null.
            400 -> {
                GetUtilPrintPreviewResponse(
                    status = response.status,
                    headers = response.headers.toMap(),
                    body = null,
                    rawFailBody = response.body<FailedServiceResponseSchema>()
                )
            }
            else -> {
                GetUtilPrintPreviewResponse(
                    status = response.status,
                    headers = response.headers.toMap(),
                    body = null,
                    rawFailBody = null
                )
            }
        }
    }

    suspend fun postUtilLogMessage(requestBody: LogMessageRequestSchema?): PostUtilLogMessageResponse {
        val response = httpClient.post(baseUrl + "/pos-next/v1/service/util/log-message") {
            setBody(requestBody)
        }
        // A 204 and every other status yield the same fields, so success can be told only from
        // status.
        return when (response.status.value) {
            204 -> {
                PostUtilLogMessageResponse(
                    status = response.status,
                    headers = response.headers.toMap()
                )
            }
            else -> {
                PostUtilLogMessageResponse(
                    status = response.status,
                    headers = response.headers.toMap()
                )
            }
        }
    }

}
