package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.CashCountingSchema
import net.selsania.korona.pos.next.api.client.app.model.EndOfDayStatementSchema
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema

class ServiceApi (
  private val httpClient: HttpClient,
  private val baseUrl: String
) {

  /**
   * Posts the cash counting to create an end-of-day statement.
   * <p><b>200</b> - the response carries the end-of-day statement.
   * <p><b>400</b> - the response carries the failure details.
   * Any other status yields a response with status and headers only.
   * @param requestBody
   */
  suspend fun postEndOfDayStatements(requestBody: CashCountingSchema?): PostEndOfDayStatementsResponse {
    // The path is appended as is, so a baseUrl ending in a slash yields a double slash.
    val response = httpClient.post(baseUrl + "/pos-next/v1/service/end-of-day-statements") {
      setBody(requestBody)
    }
    // Only 200 and 400 bodies are read. Any other status, including other 2xx codes, returns
    // status and headers without reading the body.
    return when (response.status.value) {
      200 -> PostEndOfDayStatementsResponse(
        response.status,
        response.headers.toMap(),
        response.body<EndOfDayStatementSchema>()
      )
      // The statement argument is null here so the failure details go in the fourth position.
      400 -> PostEndOfDayStatementsResponse(
        response.status,
        response.headers.toMap(),
        null,
        response.body<FailedServiceResponseSchema>()
      )
      else -> PostEndOfDayStatementsResponse(response.status, response.headers.toMap())
    }
  }

}
