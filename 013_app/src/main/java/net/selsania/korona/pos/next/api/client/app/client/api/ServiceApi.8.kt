package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema

// Suspend calls that post to the utility endpoints (master data sync, cash drawer open,
// and print) and map the reply. Only a 400 reply has its body read, as a
// FailedServiceResponseSchema.
public class ServiceApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {
    public suspend fun postUtilSyncMasterData(): PostUtilSyncMasterDataResponse {
        // The empty block sends the post with no body or extra parameters.
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/sync-master-data") {
        }
        // Only a 400 reply has its body decoded; any other status, including server errors,
        // returns just status and headers, so a caller must check the status before trusting a
        // missing error body.
        return when (response.status.value) {
            400 -> PostUtilSyncMasterDataResponse(
                response.status,
                response.headers.toMap(),
                response.body<FailedServiceResponseSchema>(),
            )
            else -> PostUtilSyncMasterDataResponse(response.status, response.headers.toMap())
        }
    }

    public suspend fun postUtilCashDrawerOpen(): PostUtilCashDrawerOpenResponse {
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/cash-drawer/open") {
        }
        return when (response.status.value) {
            400 -> PostUtilCashDrawerOpenResponse(
                response.status,
                response.headers.toMap(),
                response.body<FailedServiceResponseSchema>(),
            )
            else -> PostUtilCashDrawerOpenResponse(response.status, response.headers.toMap())
        }
    }

    public suspend fun postUtilPrint(
        parameterConfiguration: PostUtilPrintParameter.() -> Unit,
    ): PostUtilPrintResponse {
        val param = PostUtilPrintParameter().apply(parameterConfiguration)
        val response = httpClient.post("$baseUrl/pos-next/v1/service/util/print") {
            // Ktor's parameter() adds nothing to the query when the value is null, so an unset
            // usePrintTemplate leaves the choice to the server.
            parameter("usePrintTemplate", param.usePrintTemplate)
        }
        return when (response.status.value) {
            400 -> PostUtilPrintResponse(
                response.status,
                response.headers.toMap(),
                response.body<FailedServiceResponseSchema>(),
            )
            else -> PostUtilPrintResponse(response.status, response.headers.toMap())
        }
    }
}
