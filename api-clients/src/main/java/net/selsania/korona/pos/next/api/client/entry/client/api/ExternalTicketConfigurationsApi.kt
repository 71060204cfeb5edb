/*
 * Wraps a Ktor HttpClient around a REST resource for external ticket configurations scoped by a
 * user identifier, with methods to list, create, read, update, delete and bulk-set them. Each
 * method builds its URL by appending a path to baseUrl, sends one request, then switches on the
 * numeric status code. For each status it lists, it decodes the body into a matching nullable
 * field of its own response data class. Any other status yields only the status and headers, so
 * callers must check httpStatus before trusting a body field.
 */
package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap
import kotlinx.serialization.json.Json
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ExternalTicketConfigurationSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.SupplementalExternalTicketConfigurationSchema

/**
 * Holds no mutable state, so one instance can serve concurrent coroutines as far as the shared
 * HttpClient allows; serializing request bodies is left to that client's installed plugins.
 */
@Suppress("RedundantVisibilityModifier", "unused")
public class ExternalTicketConfigurationsApi(
  private val httpClient: HttpClient,
  private val baseUrl: String,
  private val json: Json
) {
  /**
   * At most one body field is non-null, and which one is set follows httpStatus: a 200 fills
   * response200Body, a 400 fills response400Body, anything else leaves both null.
   */
  public data class SetExternalTicketConfigurationsSupplementalResponse(
    public val httpStatus: HttpStatusCode,
    public val headers: Map<String, List<String>>,
    public val response200Body: List<ModelReferenceSchema>? = null,
    public val response400Body: BadRequestErrorSchema? = null
  )

  /**
   *
   * @param userIdentifier
   * @param requestBody
   * @return SetExternalTicketConfigurationsSupplementalResponse
   */
  public suspend fun setExternalTicketConfigurationsSupplemental(
    userIdentifier: String,
    requestBody: List<SupplementalExternalTicketConfigurationSchema>,
  ): SetExternalTicketConfigurationsSupplementalResponse {
    /**
     * userIdentifier is interpolated into the path as given, with no encoding, so a value such as
     * "abc" yields baseUrl + "/services/v2/abc/supplemental/setExternalTicketConfigurations".
     */
    val httpResponse = httpClient.`post`(baseUrl + "/services/v2/${userIdentifier}/supplemental/setExternalTicketConfigurations"
) {
          // The whole list goes out as one body; an empty list is still sent as a request rather
          // than skipped.
          setBody(requestBody)
                }
    /**
     * httpResponse.body() infers its target type from the field it is assigned to, and throws if
     * the payload cannot be decoded into that type instead of returning null.
     */
    return when (httpResponse.status.value) {
        200 -> {
          SetExternalTicketConfigurationsSupplementalResponse(
            httpStatus = httpResponse.status, headers = httpResponse.headers.toMap(),
            response200Body = httpResponse.`body`()
          )
        }
        400 -> {
          SetExternalTicketConfigurationsSupplementalResponse(
            httpStatus = httpResponse.status, headers = httpResponse.headers.toMap(),
            response400Body = httpResponse.`body`()
          )
        }
        else -> {
          // Covers every unlisted status, including other 2xx codes, so a 201 or 204 returns no
          // decoded body.
          SetExternalTicketConfigurationsSupplementalResponse(
            httpStatus = httpResponse.status,
            headers = httpResponse.headers.toMap(),
          )
        }
    }
  }

  /**
   * Both fields are mutable so the caller's configuration lambda can assign them; null means the
   * query parameter is omitted.
   */
  public data class GetExternalTicketConfigurationsParameter(
    public var page: Int? = null,
    public var pageSize: Int? = null
  )

  /**
   * Only a 200 is decoded; errors of any kind surface solely through httpStatus and headers.
   */
  public data class GetExternalTicketConfigurationsResponse(
    public val httpStatus: HttpStatusCode,
    public val headers: Map<String, List<String>>,
    public val response200Body: List<ExternalTicketConfigurationSchema>? = null
  )

  /**
   *
   * @param userIdentifier
   * @param parameterConfiguration configuration for parameters
   * @return GetExternalTicketConfigurationsResponse
   */
  @Suppress("LocalVariableName")
  public suspend fun getExternalTicketConfigurations(
    userIdentifier: String,
    parameterConfiguration: GetExternalTicketConfigurationsParameter.() -> Unit = {},
  ): GetExternalTicketConfigurationsResponse {
    // A fresh parameter object per call, so settings from one call never leak into the next.
    with(GetExternalTicketConfigurationsParameter()) {
      // Must run before the request is built, because the request builder reads page and pageSize
      // when the lambda below executes.
      parameterConfiguration()
      val httpResponse = httpClient.`get`(baseUrl + "/services/v2/${userIdentifier}/externalTicketConfigurations"
) {
          // this@with targets the parameter object rather than the HttpRequestBuilder that is the
          // inner receiver; Ktor's parameter() skips null values, so page = 2 with pageSize unset
          // sends only "?page=2".
          parameter("page", this@with.page)
parameter("pageSize", this@with.pageSize)
                }
      // A 200 with no matching entries decodes to an empty list, not null; null here means the
      // status was not 200.
      return when (httpResponse.status.value) {
        200 -> {
          GetExternalTicketConfigurationsResponse(
            httpStatus = httpResponse.status, headers = httpResponse.headers.toMap(),
            response200Body = httpResponse.`body`()
          )
        }
        else -> {
          GetExternalTicketConfigurationsResponse(
            httpStatus = httpResponse.status,
            headers = httpResponse.headers.toMap(),
          )
        }
      }
    }
  }

  /**
   * Creation is a POST to the collection path, and a 200 returns a reference to the new record
   * rather than the full configuration.
   */
  public data class CreateExternalTicketConfigurationResponse(
    public val httpStatus: HttpStatusCode,
    public val headers: Map<String, List<String>>,
    public val response200Body: ModelReferenceSchema? = null,
    public val response400Body: BadRequestErrorSchema? = null
  )

  /**
   *
   * @param userIdentifier
   * @param requestBody
   * @return CreateExternalTicketConfigurationResponse
   */
  public suspend fun createExternalTicketConfiguration(
    userIdentifier: String,
    requestBody: ExternalTicketConfigurationSchema,
  ): CreateExternalTicketConfigurationResponse {
    /**
     * Same path as the list call; the HTTP method alone distinguishes creating from listing.
     */
    val httpResponse = httpClient.`post`(baseUrl + "/services/v2/${userIdentifier}/externalTicketConfigurations"
) {
          setBody(requestBody)
                }
    return when (httpResponse.status.value) {
        200 -> {
          CreateExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status, headers = httpResponse.headers.toMap(),
            response200Body = httpResponse.`body`()
          )
        }
        400 -> {
          CreateExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status, headers = httpResponse.headers.toMap(),
            response400Body = httpResponse.`body`()
          )
        }
        else -> {
          CreateExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status,
            headers = httpResponse.headers.toMap(),
          )
        }
    }
  }

  /**
   * A 404 fills response404Body, which lets callers tell a missing id apart from other failures
   * that carry no body.
   */
  public data class GetExternalTicketConfigurationResponse(
    public val httpStatus: HttpStatusCode,
    public val headers: Map<String, List<String>>,
    public val response200Body: ExternalTicketConfigurationSchema? = null,
    public val response404Body: NotFoundErrorSchema? = null
  )

  /**
   *
   * @param userIdentifier
   * @param externalTicketConfigurationId
   * @return GetExternalTicketConfigurationResponse
   */
  public suspend fun getExternalTicketConfiguration(
    userIdentifier: String,
    externalTicketConfigurationId: UUID,
  ): GetExternalTicketConfigurationResponse {
    /**
     * The UUID is rendered through its toString form in the path; the empty builder block sends no
     * query parameters or body.
     */
    val httpResponse = httpClient.`get`(baseUrl + "/services/v2/${userIdentifier}/externalTicketConfigurations/${externalTicketConfigurationId}"
) {
                }
    return when (httpResponse.status.value) {
        200 -> {
          GetExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status, headers = httpResponse.headers.toMap(),
            response200Body = httpResponse.`body`()
          )
        }
        // Only 200 and 404 bodies are decoded; a 400 here falls through to the status-and-headers
        // case.
        404 -> {
          GetExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status, headers = httpResponse.headers.toMap(),
            response404Body = httpResponse.`body`()
          )
        }
        else -> {
          GetExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status,
            headers = httpResponse.headers.toMap(),
          )
        }
    }
  }

  /**
   * The update result can carry a body for 200, 400 or 404, with at most one of the three set per
   * response.
   */
  public data class UpdateExternalTicketConfigurationResponse(
    public val httpStatus: HttpStatusCode,
    public val headers: Map<String, List<String>>,
    public val response200Body: ModelReferenceSchema? = null,
    public val response400Body: BadRequestErrorSchema? = null,
    public val response404Body: NotFoundErrorSchema? = null
  )

  /**
   *
   * @param userIdentifier
   * @param externalTicketConfigurationId
   * @param requestBody
   * @return UpdateExternalTicketConfigurationResponse
   */
  public suspend fun updateExternalTicketConfiguration(
    userIdentifier: String,
    externalTicketConfigurationId: UUID,
    requestBody: ExternalTicketConfigurationSchema,
  ): UpdateExternalTicketConfigurationResponse {
    /**
     * PATCH sends the full ExternalTicketConfigurationSchema; how the server merges it with the
     * stored record is not decided by this client.
     */
    val httpResponse = httpClient.patch(baseUrl + "/services/v2/${userIdentifier}/externalTicketConfigurations/${externalTicketConfigurationId}"
) {
          setBody(requestBody)
                }
    /**
     * Branches mirror the response class: each listed status decodes into its own field, and the
     * else branch leaves all three null.
     */
    return when (httpResponse.status.value) {
        200 -> {
          UpdateExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status, headers = httpResponse.headers.toMap(),
            response200Body = httpResponse.`body`()
          )
        }
        400 -> {
          UpdateExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status, headers = httpResponse.headers.toMap(),
            response400Body = httpResponse.`body`()
          )
        }
        404 -> {
          UpdateExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status, headers = httpResponse.headers.toMap(),
            response404Body = httpResponse.`body`()
          )
        }
        else -> {
          UpdateExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status,
            headers = httpResponse.headers.toMap(),
          )
        }
    }
  }

  /**
   * Has no response200Body, so a successful delete is known only from httpStatus.
   */
  public data class DeleteExternalTicketConfigurationResponse(
    public val httpStatus: HttpStatusCode,
    public val headers: Map<String, List<String>>,
    public val response400Body: BadRequestErrorSchema? = null,
    public val response404Body: NotFoundErrorSchema? = null
  )

  /**
   *
   * @param userIdentifier
   * @param externalTicketConfigurationId
   * @return DeleteExternalTicketConfigurationResponse
   */
  public suspend fun deleteExternalTicketConfiguration(
    userIdentifier: String,
    externalTicketConfigurationId: UUID,
  ): DeleteExternalTicketConfigurationResponse {
    /**
     * Same item path as the read and update calls, differing only in HTTP method.
     */
    val httpResponse = httpClient.delete(baseUrl + "/services/v2/${userIdentifier}/externalTicketConfigurations/${externalTicketConfigurationId}"
) {
                }
    /**
     * Only error statuses are decoded; every success code, like any unlisted error, reaches the
     * else branch.
     */
    return when (httpResponse.status.value) {
        400 -> {
          DeleteExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status, headers = httpResponse.headers.toMap(),
            response400Body = httpResponse.`body`()
          )
        }
        404 -> {
          DeleteExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status, headers = httpResponse.headers.toMap(),
            response404Body = httpResponse.`body`()
          )
        }
        else -> {
          // Returned both for successful deletes and for unlisted errors, which share the same
          // shape and differ only in httpStatus.
          DeleteExternalTicketConfigurationResponse(
            httpStatus = httpResponse.status,
            headers = httpResponse.headers.toMap(),
          )
        }
    }
  }
}
