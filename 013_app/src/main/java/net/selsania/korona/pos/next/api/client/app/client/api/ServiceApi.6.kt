package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.util.toMap

/**
 * Each path is appended to baseUrl as-is, so a trailing slash on baseUrl gives a double slash in
 * the request path.
 */
public class ServiceApi(private val httpClient: HttpClient, private val baseUrl: String) {
    public suspend fun postPosTransactionsVoid(number: String, parameterConfiguration: PostPosTransactionsVoidParameter.() -> Unit = {}): PostPosTransactionsVoidResponse {
        val param = PostPosTransactionsVoidParameter()
        // The caller's block fills the parameter object before the request is built, so its values
        // reach the query string.
        parameterConfiguration.invoke(param)

        val builder = HttpRequestBuilder()
        val resource = (baseUrl + "/pos-next/v1/service/pos-transactions/${number}/void")
        return builder.apply {
            url(resource)

            method = HttpMethod.Post

            // Ktor's parameter skips null values, so an unset source or action is left out of the
            // query rather than sent empty.
            parameter("source", param.source)

            parameter("action", param.action)
        }.let {
            val response = HttpStatement(it, httpClient).execute()

            // return
            when (response.status.value) {
                // Only a 400 reply has its body decoded, into data; every other status, success
                // included, yields status and headers alone.
                400 -> PostPosTransactionsVoidResponse(
                    httpResponse = response.status,
                    headers = response.headers.toMap(),
                    data = response.body(),
                )
                else -> PostPosTransactionsVoidResponse(
                    httpResponse = response.status,
                    headers = response.headers.toMap(),
                )
            }
        }
    }

    public suspend fun getPosTransactionsPrintPreview(number: String, parameterConfiguration: GetPosTransactionsPrintPreviewParameter.() -> Unit = {}): GetPosTransactionsPrintPreviewResponse {
        val param = GetPosTransactionsPrintPreviewParameter()
        parameterConfiguration.invoke(param)

        val builder = HttpRequestBuilder()
        val resource = (baseUrl + "/pos-next/v1/service/pos-transactions/${number}/print-preview")
        return builder.apply {
            url(resource)

            parameter("source", param.source)

            parameter("format", param.format)

            method = HttpMethod.Get
        }.let {
            val response = HttpStatement(it, httpClient).execute()

            // return
            when (response.status.value) {
                200 -> GetPosTransactionsPrintPreviewResponse(
                    httpResponse = response.status,
                    headers = response.headers.toMap(),
                    data = response.body(),
                )
                // A 200 body goes to data and a 400 body to errorData; other statuses carry
                // neither.
                400 -> GetPosTransactionsPrintPreviewResponse(
                    httpResponse = response.status,
                    headers = response.headers.toMap(),
                    errorData = response.body(),
                )
                else -> GetPosTransactionsPrintPreviewResponse(
                    httpResponse = response.status,
                    headers = response.headers.toMap(),
                )
            }
        }
    }
}
