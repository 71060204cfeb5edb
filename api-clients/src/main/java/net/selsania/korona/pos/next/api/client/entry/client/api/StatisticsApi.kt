/*
 * Wraps one statistics GET endpoint on top of a caller-supplied Ktor HttpClient and base URL. Each
 * call builds a fresh parameter holder, lets the caller fill it through a receiver lambda, and
 * then turns the filled fields into query parameters. The response status picks how the result is
 * built: the typed body is decoded for some codes, while the status and headers are always copied.
 * The class keeps no state between calls beyond its constructor values.
 */
package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.StatisticGroupedEntrySchema

@Suppress("NAME_SHADOWING", "local variable name shadowing", "UNUSED_PARAMETER")
class StatisticsApi(
  private val httpClient: HttpClient,
  private val baseUrl: String,
  private val json: Json,
) {
  // GET /services/v2/{userIdentifier}/statistics/groupedEntries
  /**** Retrieve grouped Entries
   * Retrieve statistics on the entry gates, optionally grouped per day, hour or entry gate.
   * List parameters are sent JSON-encoded; only 200 and 400 responses carry a decoded body.
   ****/
  suspend fun loadGroupedEntries(userIdentifier: String,
    parameterConfiguration : LoadGroupedEntriesParameter.() -> Unit = {}
  ): LoadGroupedEntriesResponse {
    // A new holder per call means settings never leak between requests; with the default empty
    // lambda every field stays null.
    val param = LoadGroupedEntriesParameter()
    parameterConfiguration(param)

    val response: HttpResponse = httpClient.get("$baseUrl/services/v2/$userIdentifier/statistics/groupedEntries") {
    // Ktor's parameter skips null values, so unset fields are left out of the query; Instant
    // values go in through toString, as ISO-8601 text.
    parameter("timeFrom", param.timeFrom)
    parameter("timeTo", param.timeTo)
    // For example, listOf("1", "2") is sent as the text ["1","2"], URL-encoded by Ktor.
    parameter("organizationalUnitNumbers", param.organizationalUnitNumbers?.let { json.encodeToString(it) })
    parameter("tags", param.tags?.let { json.encodeToString(it) })
    parameter("productNumbers", param.productNumbers?.let { json.encodeToString(it) })
    // Enums are also sent through toString, so the constant name is what appears in the query.
    parameter("ticketType", param.ticketType)
    parameter("groupedEntriesType", param.groupedEntriesType)
    }
    // Any other code, including 5xx, still returns normally, with both body fields left null.
    return when (response.status.value) {
      200 -> LoadGroupedEntriesResponse(
        httpStatus = response.status,
        headers = response.headers.toMap(),
        response200Body = response.body<List<StatisticGroupedEntrySchema>>(),
      )
      400 -> LoadGroupedEntriesResponse(
        httpStatus = response.status,
        headers = response.headers.toMap(),
        response400Body = response.body<BadRequestErrorSchema>(),
      )
      else -> LoadGroupedEntriesResponse(
        httpStatus = response.status,
        headers = response.headers.toMap(),
      )
    }
  }

  /**
   * Mutable vars let the configuration lambda assign fields directly, for example timeTo =
   * Instant.parse("2024-01-01T00:00:00Z").
   */
  data class LoadGroupedEntriesParameter(
    var timeFrom: Instant? = null,
    var timeTo: Instant? = null,
    var organizationalUnitNumbers: List<String>? = null,
    var tags: List<String>? = null,
    var productNumbers: List<String>? = null,
    var ticketType: LoadGroupedEntriesTicketTypeEnum? = null,
    var groupedEntriesType: LoadGroupedEntriesGroupedEntriesTypeEnum? = null,
  )

  /**
   * At most one body field is set, chosen by httpStatus.
   */
  data class LoadGroupedEntriesResponse(
    val httpStatus: HttpStatusCode,
    val headers: Map<String, List<String>>,
    val response200Body: List<StatisticGroupedEntrySchema>? = null,
    val response400Body: BadRequestErrorSchema? = null,
  )

  enum class LoadGroupedEntriesTicketTypeEnum {
    @SerialName("ALL_TICKETS")
    ALL_TICKETS,
    @SerialName("INTERNAL_TICKETS")
    INTERNAL_TICKETS,
    @SerialName("EXTERNAL_TICKETS")
    EXTERNAL_TICKETS,
  }

  enum class LoadGroupedEntriesGroupedEntriesTypeEnum {
    @SerialName("DAY")
    DAY,
    @SerialName("DAY_UNIQUE_TICKETS")
    DAY_UNIQUE_TICKETS,
    @SerialName("HOUR")
    HOUR,
    @SerialName("ENTRY_GATES")
    ENTRY_GATES,
  }
}
