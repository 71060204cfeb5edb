/*
 * Wraps the ticket service's HTTP endpoints in suspend functions on one class that holds an
 * HttpClient, a base URL and a Json instance, the last used only to encode list-valued query
 * parameters. Each call builds a path from baseUrl plus "/services/v2/" and the userIdentifier,
 * adds query parameters or a body, and sends the request. It then switches on the numeric status
 * code to decode the body into the one result field that matches that status. Calls with many
 * query options take a builder lambda, which runs on a new mutable parameter object before the
 * request is built. Each result carries the status, the headers and at most one decoded body;
 * statuses without a case return only status and headers.
 */
package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.typeInfo
import io.ktor.util.toMap
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.entry.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ConflictErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.CreateTicketDataSchema
import net.selsania.korona.pos.next.api.client.entry.model.EntryResponseSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotAcceptableErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.PreconditionFailedErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketBulkSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketEntryLogSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketEntrySchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketImageSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketNumberBulkSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketSchema
import net.selsania.korona.pos.next.api.client.entry.model.UpdateTicketDataSchema

/**
 * Client for the tickets endpoints. The ticket listing call builds the
 * request from the query parameters, sends it, and maps the response status
 * to a GetTicketsResponse.
 */
class TicketsApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {
    /**
     * Lists tickets with optional filters. The default lambda sets nothing, so every filter stays
     * null and the request goes out with no query string at all.
     */
    suspend fun getTickets(
        userIdentifier: String,
        parameterConfiguration: GetTicketsParameter.() -> Unit = {},
    ): GetTicketsResponse {
        // apply runs the caller's lambda on a new GetTicketsParameter as receiver, so each call
        // starts from all-null filters and no settings carry over between calls.
        val param = GetTicketsParameter().apply(parameterConfiguration)
        // The path is concatenated as given: with baseUrl B and userIdentifier u1 it becomes
        // B/services/v2/u1/tickets. userIdentifier is not escaped, so it must be a single path
        // segment without reserved characters.
        val response = httpClient.get(buildString {
            append(baseUrl)
            append("/services/v2/")
            append(userIdentifier)
            append("/tickets")
        }) {
            // Ktor's parameter() appends a value only when it is non-null, so each unset field is
            // left out rather than sent empty; set values go through toString, so page = 2 becomes
            // page=2.
            parameter("page", param.page)
            parameter("pageSize", param.pageSize)
            parameter("ticketNumber", param.ticketNumber)
            // Instant filters are sent as their toString form, the ISO-8601 UTC text; a from bound
            // without a to bound sends only the one parameter.
            parameter("createDateFrom", param.createDateFrom)
            parameter("createDateTo", param.createDateTo)
            parameter("deactivationDateFrom", param.deactivationDateFrom)
            parameter("deactivationDateTo", param.deactivationDateTo)
            // locked is sent as true or false only when set; null means the request has no lock
            // filter at all.
            parameter("locked", param.locked)
            parameter("lockedDateFrom", param.lockedDateFrom)
            parameter("lockedDateTo", param.lockedDateTo)
            parameter("customerNumber", param.customerNumber)
            parameter("lastname", param.lastname)
            parameter("firstname", param.firstname)
        }
        // The status picks the field: 200 decodes a ticket list, and 400 and 404 decode their
        // error schemas. For any other status the body is never read and all three body fields
        // stay null.
        return when (response.status.value) {
            200 -> GetTicketsResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response200Body = response.body<List<TicketSchema>>())
            400 -> GetTicketsResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response400Body = response.body<BadRequestErrorSchema>())
            404 -> GetTicketsResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response404Body = response.body<NotFoundErrorSchema>())
            else -> GetTicketsResponse(httpStatus = response.status,
                headers = response.headers.toMap())
        }
    }

    /**
     * Creates a new ticket
     *
     * @param userIdentifier user identifier
     * @param requestBody the ticket to create
     * @return [CreateTicketResponse]
     */
    public suspend fun createTicket(
        userIdentifier: String,
        requestBody: TicketSchema,
    ): CreateTicketResponse {
        // setBody stores the TicketSchema together with its type info, so the client's content
        // conversion can serialize it; this request has no query parameters.
        val response = httpClient.post("$baseUrl/services/v2/${userIdentifier}/tickets") {
            setBody(requestBody)
        }

        // 200 decodes a ModelReferenceSchema, and 400 and 409 decode their error schemas. The else
        // branch passes status and headers positionally and leaves every body null.
        return when (response.status.value) {
            200 -> CreateTicketResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response200Body = response.body<ModelReferenceSchema>())
            400 -> CreateTicketResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response400Body = response.body<BadRequestErrorSchema>())
            409 -> CreateTicketResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response409Body = response.body<ConflictErrorSchema>())
            else -> CreateTicketResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Fetches the entries of a ticket
     *
     * @param userIdentifier user identifier
     * @param ticketId id of the ticket
     * @return [GetTicketEntriesResponse]
     */
    public suspend fun getTicketEntries(
        userIdentifier: String,
        ticketId: UUID,
    ): GetTicketEntriesResponse {
        // The UUID is placed in the path through its toString form; the GET carries no body and no
        // query parameters.
        val response = httpClient.get("$baseUrl/services/v2/${userIdentifier}/tickets/${ticketId}/ticketEntries")

        // Only 200 and 404 are decoded. A 400 from this endpoint falls into the else branch and
        // carries no body.
        return when (response.status.value) {
            200 -> GetTicketEntriesResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response200Body = response.body<List<TicketEntrySchema>>())
            404 -> GetTicketEntriesResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response404Body = response.body<NotFoundErrorSchema>())
            else -> GetTicketEntriesResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Adds a new ticket entry to a ticket
     *
     * @param userIdentifier identifier of the user
     * @param ticketId      object ID of the ticket
     * @param requestBody   the ticket entry to add
     * @return CreateTicketEntryResponse
     */
    public suspend fun createTicketEntry(
        userIdentifier: kotlin.String,
        ticketId: kotlinx.uuid.UUID,
        requestBody: net.selsania.korona.pos.next.api.client.entry.model.TicketEntrySchema,
    ): CreateTicketEntryResponse {
        // Plain concatenation: the UUID operand becomes a string through toString, which gives the
        // same path as the template strings used elsewhere.
        val response = httpClient.post(baseUrl + "/services/v2/" + userIdentifier + "/tickets/" + ticketId + "/ticketEntries") {
            setBody(requestBody)
        }
        // Unlike getTicketEntries, this call also decodes 400. Any status other than 200, 400 or
        // 404 returns only status and headers.
        return when (response.status.value) {
            200 -> CreateTicketEntryResponse(
                response.status,
                response.headers.toMap(), response200Body = response.body<ModelReferenceSchema>())
            400 -> CreateTicketEntryResponse(
                response.status,
                response.headers.toMap(), response400Body = response.body<BadRequestErrorSchema>())
            404 -> CreateTicketEntryResponse(
                response.status,
                response.headers.toMap(), response404Body = response.body<NotFoundErrorSchema>())
            else -> CreateTicketEntryResponse(
                response.status,
                response.headers.toMap(),
            )
        }
    }

    /**
     * Returns a ticket entry
     *
     * @param userIdentifier identifier of the user
     * @param ticketId      object ID of the ticket
     * @param ticketEntryId object ID of the ticket entry
     * @return GetTicketEntryResponse
     */
    public suspend fun getTicketEntry(
        userIdentifier: kotlin.String,
        ticketId: kotlinx.uuid.UUID,
        ticketEntryId: kotlinx.uuid.UUID,
    ): GetTicketEntryResponse {
        // The entry id follows ticketEntries, so both ids are part of the path; the request has no
        // body or query parameters.
        val response = httpClient.get(baseUrl + "/services/v2/" + userIdentifier + "/tickets/" + ticketId + "/ticketEntries/" + ticketEntryId)
        // 200 decodes a single TicketEntrySchema, not the list that getTicketEntries returns for
        // the same base path.
        return when (response.status.value) {
            200 -> GetTicketEntryResponse(
                response.status,
                response.headers.toMap(), response200Body = response.body<TicketEntrySchema>())
            404 -> GetTicketEntryResponse(
                response.status,
                response.headers.toMap(), response404Body = response.body<NotFoundErrorSchema>())
            else -> GetTicketEntryResponse(
                response.status,
                response.headers.toMap(),
            )
        }
    }

    /**
     * Silences the useless-cast warning raised by the explicit casts in the branches below.
     */
    @Suppress("USELESS_CAST")
    public suspend fun updateTicketEntry(
        userIdentifier: String,
        ticketId: UUID,
        ticketEntryId: UUID,
        requestBody: TicketEntrySchema
    ): UpdateTicketEntryResponse {
        // Sends the entry as the body of a POST to the entry's own path, with the same body
        // handling as createTicketEntry.
        val response = this.httpClient.post(
            this.baseUrl + "/services/v2/" + userIdentifier + "/tickets/" + ticketId + "/ticketEntries/" + ticketEntryId
        ) {
            setBody(requestBody)
        }
        // This when is a statement: matched statuses return early, and anything else falls through
        // to the status-and-headers result after it.
        when (response.status.value) {
            // bodyNullable with explicit typeInfo reads the body through the call and returns
            // Any?; the cast narrows it to the schema type the field expects.
            200 -> return UpdateTicketEntryResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response200Body = response.call.bodyNullable(typeInfo<ModelReferenceSchema>()) as ModelReferenceSchema)

            400 -> return UpdateTicketEntryResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response400Body = response.call.bodyNullable(typeInfo<BadRequestErrorSchema>()) as BadRequestErrorSchema)

            404 -> return UpdateTicketEntryResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response404Body = response.call.bodyNullable(typeInfo<NotFoundErrorSchema>()) as NotFoundErrorSchema)
        }

        // Reached for every status other than 200, 400 and 404, including other 2xx codes.
        return UpdateTicketEntryResponse(httpStatus = response.status, headers = response.headers.toMap())
    }

    /**
     * Same warning suppression as updateTicketEntry, here for the casts in the 400 and 404
     * branches.
     */
    @Suppress("USELESS_CAST")
    public suspend fun deleteTicketEntry(
        userIdentifier: String,
        ticketId: UUID,
        ticketEntryId: UUID,
    ): DeleteTicketEntryResponse {
        // The empty configuration block adds nothing, so this is a bare DELETE on the entry path.
        val response = this.httpClient.delete(
            this.baseUrl + "/services/v2/" + userIdentifier + "/tickets/" + ticketId + "/ticketEntries/" + ticketEntryId
        ) {
        }
        // There is no 200 case, so a successful delete returns only status and headers; callers
        // tell success apart by httpStatus.
        when (response.status.value) {
            400 -> return DeleteTicketEntryResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response400Body = response.call.bodyNullable(typeInfo<BadRequestErrorSchema>()) as BadRequestErrorSchema)

            404 -> return DeleteTicketEntryResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response404Body = response.call.bodyNullable(typeInfo<NotFoundErrorSchema>()) as NotFoundErrorSchema)
        }

        // Covers 200 and every other status except 400 and 404.
        return DeleteTicketEntryResponse(httpStatus = response.status, headers = response.headers.toMap())
    }

    /**
     * Reads a ticket's image; statuses other than 200 and 404 come back without a body.
     */
    suspend fun getTicketImage(userIdentifier: String, ticketId: UUID): GetTicketImageResponse {
        // The same image path is rebuilt in updateTicketImage and deleteTicketImage; the three
        // calls differ only in their HTTP method.
        val path = "/services/v2/" + userIdentifier + "/tickets/" + ticketId + "/image"
        val url = baseUrl + path
        // apply sets the URL and the method on a new builder, so no request state is shared across
        // calls.
        val requestConfig = HttpRequestBuilder().apply {
            url(url)
            method = HttpMethod.Get
        }
        // HttpStatement binds the builder to httpClient, and execute() sends it; the returned
        // response is then decoded with body() in the branches.
        val response = HttpStatement(requestConfig, httpClient).execute()
        // 200 decodes a TicketImageSchema and 404 decodes the not-found schema; both reuse the
        // same headers map conversion.
        return when (response.status.value) {
            200 -> GetTicketImageResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response200Body = response.body<TicketImageSchema>())
            404 -> GetTicketImageResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response404Body = response.body<NotFoundErrorSchema>())
            else -> GetTicketImageResponse(httpStatus = response.status, headers = response.headers.toMap())
        }
    }

    /**
     * Posts a new image for a ticket; statuses other than 200, 400 and 404 come back without a body.
     */
    suspend fun updateTicketImage(userIdentifier: String, ticketId: UUID, requestBody: TicketImageSchema): UpdateTicketImageResponse {
        val path = "/services/v2/" + userIdentifier + "/tickets/" + ticketId + "/image"
        val url = baseUrl + path
        // The order of method, url and setBody makes no difference here: all three only fill
        // builder fields before execute() sends the request.
        val requestConfig = HttpRequestBuilder().apply {
            method = HttpMethod.Post
            url(url)
            setBody(requestBody)
        }
        // Sent the same way as getTicketImage, but as a POST that carries the image schema as its
        // body.
        val response = HttpStatement(requestConfig, httpClient).execute()
        return when (response.status.value) {
            200 -> UpdateTicketImageResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response200Body = response.body<ModelReferenceSchema>())
            400 -> UpdateTicketImageResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response400Body = response.body<BadRequestErrorSchema>())
            404 -> UpdateTicketImageResponse(httpStatus = response.status,
                headers = response.headers.toMap(), response404Body = response.body<NotFoundErrorSchema>())
            else -> UpdateTicketImageResponse(httpStatus = response.status, headers = response.headers.toMap())
        }
    }

    /**
     * Removes a ticket's image with a DELETE on the same image path, sending no body.
     */
    suspend fun deleteTicketImage(userIdentifier: kotlin.String, ticketId: kotlinx.uuid.UUID): DeleteTicketImageResponse {
        val localVariableUrl = "$baseUrl/services/v2/$userIdentifier/tickets/$ticketId/image"
        val localVariableExecute = httpClient.delete(localVariableUrl)

        // No 200 branch exists, so success returns only status and headers. Bodies are read
        // through call.body, which decodes the same response content as response.body.
        return when (localVariableExecute.status.value) {
            400 -> DeleteTicketImageResponse(httpStatus = localVariableExecute.status, headers = localVariableExecute.headers.toMap(), response400Body = localVariableExecute.call.body<BadRequestErrorSchema>())
            404 -> DeleteTicketImageResponse(httpStatus = localVariableExecute.status, headers = localVariableExecute.headers.toMap(), response404Body = localVariableExecute.call.body<NotFoundErrorSchema>())
            else -> DeleteTicketImageResponse(httpStatus = localVariableExecute.status, headers = localVariableExecute.headers.toMap())
        }
    }

    /**
     * Creates tickets in bulk with one POST to ticketBulk; the whole list is the single request
     * body.
     */
    suspend fun createTickets(userIdentifier: kotlin.String, requestBody: kotlin.collections.List<TicketBulkSchema>): CreateTicketsResponse {
        val localVariableUrl = "$baseUrl/services/v2/$userIdentifier/ticketBulk"
        val localVariableBody = requestBody
        val localVariableExecute = httpClient.post(localVariableUrl) {
            setBody(localVariableBody)
        }

        return when (localVariableExecute.status.value) {
            // Only 200 is decoded, into a list of AddOrUpdateResultSchema. Error statuses, 400
            // included, return just status and headers.
            200 -> CreateTicketsResponse(httpStatus = localVariableExecute.status, headers = localVariableExecute.headers.toMap(), response200Body = localVariableExecute.call.body<kotlin.collections.List<AddOrUpdateResultSchema>>())
            else -> CreateTicketsResponse(httpStatus = localVariableExecute.status, headers = localVariableExecute.headers.toMap())
        }
    }

    /**
     * Same ticketBulk path as createTickets. The two calls differ only in method, PATCH here and
     * POST there.
     */
    suspend fun updateTickets(userIdentifier: kotlin.String, requestBody: kotlin.collections.List<TicketBulkSchema>): UpdateTicketsResponse {
        val localVariableUrl = "$baseUrl/services/v2/$userIdentifier/ticketBulk"
        val localVariableBody = requestBody
        val localVariableExecute = httpClient.patch(localVariableUrl) {
            setBody(localVariableBody)
        }

        // As in createTickets, error bodies are never decoded, so a 400 leaves response200Body
        // null and exposes only status and headers.
        return when (localVariableExecute.status.value) {
            200 -> UpdateTicketsResponse(httpStatus = localVariableExecute.status, headers = localVariableExecute.headers.toMap(), response200Body = localVariableExecute.call.body<kotlin.collections.List<AddOrUpdateResultSchema>>())
            else -> UpdateTicketsResponse(httpStatus = localVariableExecute.status, headers = localVariableExecute.headers.toMap())
        }
    }

    public suspend fun createTicketsSupplemental(
        userIdentifier: String,
        requestBody: List<CreateTicketDataSchema>
    ): CreateTicketsSupplementalResponse {
        // Posts the CreateTicketDataSchema list as the whole body to supplemental/createTickets.
        val response = httpClient.post("$baseUrl/services/v2/$userIdentifier/supplemental/createTickets") {
            setBody(requestBody)
        }

        return when (response.status.value) {
            // The result list goes in positionally as the third constructor argument,
            // response200Body.
            200 -> CreateTicketsSupplementalResponse(
                response.status,
                response.headers.toMap(),
                response.body<List<AddOrUpdateResultSchema>>()
            )
            // A named argument is needed because response400Body is not the next positional
            // parameter after headers.
            400 -> CreateTicketsSupplementalResponse(
                response.status,
                response.headers.toMap(), response400Body = response.body<BadRequestErrorSchema>())
            else -> CreateTicketsSupplementalResponse(
                response.status,
                response.headers.toMap()
            )
        }
    }

    /**
     * Returns an existing ticket identified by the ticket's UUID.
     * Returns a 404 error if the ticket does not exist.
     *
     * @param ticketId The ticket's UUID.
     */
    public suspend fun getTicket(userIdentifier: String, ticketId: UUID): GetTicketResponse {
        // Fetches one ticket; the UUID is interpolated into the path through its toString.
        val response = httpClient.get("$baseUrl/services/v2/$userIdentifier/tickets/$ticketId")

        return when (response.status.value) {
            // 200 fills response200Body positionally with the decoded TicketSchema.
            200 -> GetTicketResponse(
                response.status,
                response.headers.toMap(),
                response.body<TicketSchema>()
            )
            404 -> GetTicketResponse(
                response.status,
                response.headers.toMap(), response404Body = response.body<NotFoundErrorSchema>())
            else -> GetTicketResponse(
                response.status,
                response.headers.toMap()
            )
        }
    }

    /**
     * Updates an existing ticket
     */
    public suspend fun updateTicket(
      userIdentifier: String,
      ticketId: UUID,
      requestBody: TicketSchema
    ): UpdateTicketResponse {
      // Sends the TicketSchema as the body of a PATCH to the ticket's own path.
      val response = httpClient.patch("$baseUrl/services/v2/${userIdentifier}/tickets/${ticketId}") {
        setBody(requestBody)
      }
      // This holds the call, not a decoded body. Each branch calls body() on it with the type
      // inferred from the named field, so response409Body decodes a ConflictErrorSchema.
      val responseBody = response.call
      // The headers are converted to a map once and shared by every branch.
      val responseHeaders = response.headers.toMap()
      // Four statuses are decoded: 200, 400, 404 and 409. Any other status keeps all four body
      // fields null.
      return when(response.status.value) {
        200 -> UpdateTicketResponse(response.status, responseHeaders, response200Body = responseBody.body())
        400 -> UpdateTicketResponse(response.status, responseHeaders, response400Body = responseBody.body())
        404 -> UpdateTicketResponse(response.status, responseHeaders, response404Body = responseBody.body())
        409 -> UpdateTicketResponse(response.status, responseHeaders, response409Body = responseBody.body())
        else -> UpdateTicketResponse(response.status, responseHeaders)
      }
    }

    /**
     * Deletes a ticket
     */
    public suspend fun deleteTicket(userIdentifier: String, ticketId: UUID): DeleteTicketResponse {
      // A bare DELETE on the ticket path; the empty block adds nothing to the request.
      val response = httpClient.delete("$baseUrl/services/v2/${userIdentifier}/tickets/${ticketId}") {
      }
      // As in updateTicket, body() on the call takes its target type from the named field in each
      // branch.
      val responseBody = response.call
      val responseHeaders = response.headers.toMap()
      // No 200 case: a successful delete returns only status and headers.
      return when(response.status.value) {
        400 -> DeleteTicketResponse(response.status, responseHeaders, response400Body = responseBody.body())
        404 -> DeleteTicketResponse(response.status, responseHeaders, response404Body = responseBody.body())
        else -> DeleteTicketResponse(response.status, responseHeaders)
      }
    }

    // Sends the ticket updates as a PATCH request; 200 yields the results, 400 the error schema.
    suspend fun updateTicketsSupplemental(
        userIdentifier: String,
        requestBody: List<UpdateTicketDataSchema>
    ): UpdateTicketsSupplementalResponse {
        // The whole list becomes the PATCH body sent to supplemental/updateTickets.
        val response = httpClient.patch("$baseUrl/services/v2/$userIdentifier/supplemental/updateTickets") {
            setBody(requestBody)
        }
        return when (response.status.value) {
            200 -> UpdateTicketsSupplementalResponse(
                response.status,
                response.headers.toMap(),
                response.body<List<AddOrUpdateResultSchema>>()
            )
            // The explicit null fills response200Body, so the error schema lands positionally in
            // response400Body.
            400 -> UpdateTicketsSupplementalResponse(
                response.status,
                response.headers.toMap(),
                null,
                response.body<BadRequestErrorSchema>()
            )
            else -> UpdateTicketsSupplementalResponse(response.status, response.headers.toMap())
        }
    }

    // Sends the ticket numbers to unlock as a PATCH request; 200 yields the results, 400 the error schema.
    suspend fun unlockTicketsSupplemental(
        userIdentifier: String,
        requestBody: List<TicketNumberBulkSchema>
    ): UnlockTicketsSupplementalResponse {
        // Same shape as updateTicketsSupplemental, but sends ticket numbers to
        // supplemental/unlockTickets.
        val response = httpClient.patch("$baseUrl/services/v2/$userIdentifier/supplemental/unlockTickets") {
            setBody(requestBody)
        }
        return when (response.status.value) {
            200 -> UnlockTicketsSupplementalResponse(
                response.status,
                response.headers.toMap(),
                response.body<List<AddOrUpdateResultSchema>>()
            )
            // Same positional null as in updateTicketsSupplemental, which moves the error schema
            // into response400Body.
            400 -> UnlockTicketsSupplementalResponse(
                response.status,
                response.headers.toMap(),
                null,
                response.body<BadRequestErrorSchema>()
            )
            else -> UnlockTicketsSupplementalResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Locks tickets in bulk by sending the number list as the body of a PATCH to
     * supplemental/lockTickets.
     */
    suspend fun lockTicketsSupplemental(userIdentifier: String, requestBody: List<TicketNumberBulkSchema>): LockTicketsSupplementalResponse {
        val response: HttpResponse = httpClient.patch("$baseUrl/services/v2/${userIdentifier}/supplemental/lockTickets") {
            setBody(requestBody)
        }

        // The headers map is built once before branching and is reused by all three results.
        val responseHeaders = response.headers.toMap()

        // Only 200 and 400 bodies are decoded. Any other status returns just status and headers,
        // so callers must check status before reading response200Body or response400Body.
        return when (response.status.value) {
            200 -> LockTicketsSupplementalResponse(httpStatus = response.status,
                headers = responseHeaders, response200Body = response.body<List<AddOrUpdateResultSchema>>())
            400 -> LockTicketsSupplementalResponse(httpStatus = response.status,
                headers = responseHeaders, response400Body = response.body<BadRequestErrorSchema>())
            else -> LockTicketsSupplementalResponse(httpStatus = response.status,
                headers = responseHeaders
            )
        }
    }

    /**
     * Swaps an old ticket number for a new one. Both numbers travel as query parameters, and the
     * PATCH has no body.
     */
    suspend fun exchangeTicketSupplemental(userIdentifier: String, parameterConfiguration: ExchangeTicketSupplementalParameter.() -> Unit = {}): ExchangeTicketSupplementalResponse {
        // The parameter object is created first, and the lambda is then invoked on it in a
        // separate step; the effect is the same as apply in the other builders.
        val param = ExchangeTicketSupplementalParameter()
        parameterConfiguration(param)

        val response: HttpResponse = httpClient.patch("$baseUrl/services/v2/${userIdentifier}/supplemental/exchangeTicket") {
            // parameter() drops a null number, so the request is still sent when one or both
            // numbers are unset.
            parameter("oldTicketNumber", param.oldTicketNumber)
            parameter("newTicketNumber", param.newTicketNumber)
        }

        val responseHeaders = response.headers.toMap()

        // 200, 400 and 404 each fill a different field (response200Body, response400Body,
        // response404Body). Other statuses, including 500, leave all three unset.
        return when (response.status.value) {
            200 -> ExchangeTicketSupplementalResponse(httpStatus = response.status,
                headers = responseHeaders, response200Body = response.body<ModelReferenceSchema>())
            400 -> ExchangeTicketSupplementalResponse(httpStatus = response.status,
                headers = responseHeaders, response400Body = response.body<BadRequestErrorSchema>())
            404 -> ExchangeTicketSupplementalResponse(httpStatus = response.status,
                headers = responseHeaders, response404Body = response.body<NotFoundErrorSchema>())
            else -> ExchangeTicketSupplementalResponse(httpStatus = response.status,
                headers = responseHeaders
            )
        }
    }

    /**
     * Allowed values for the logTypes filter. Each SerialName equals its constant name, so the
     * JSON encoding of a list writes those names as strings.
     */
    public enum class LogTypesEnum {
        @SerialName("TICKET_CREATION")
        TICKET_CREATION,

        @SerialName("TICKET_UPDATE")
        TICKET_UPDATE,

        @SerialName("TICKET_EXTENSION")
        TICKET_EXTENSION,

        @SerialName("TICKET_VALIDATION")
        TICKET_VALIDATION,

        @SerialName("ENTRY_PREPARATION")
        ENTRY_PREPARATION,

        @SerialName("ENTRY_COMMITMENT")
        ENTRY_COMMITMENT,

    }

    /**
     * Reads ticket entry logs, filtered by time range, log type, ticket, organizational unit,
     * product or receipt, with optional paging.
     */
    suspend fun getTicketEntryLogs(userIdentifier: String, parameterConfiguration: GetTicketEntryLogsParameter.() -> Unit = {}): GetTicketEntryLogsResponse {
        val param = GetTicketEntryLogsParameter().apply(parameterConfiguration)
        val path = "$baseUrl/services/v2/$userIdentifier/ticketEntryLogs"
        val httpResponse = httpClient.get(path) {
            // Instants are sent as ISO-8601 text. For logTypes, a list of TICKET_CREATION and
            // ENTRY_COMMITMENT is encoded to the text ["TICKET_CREATION","ENTRY_COMMITMENT"] and
            // sent as one value; a null list sends no logTypes at all.
            parameter("timeFrom", param.timeFrom)
            parameter("timeTo", param.timeTo)
            // list filters are sent as a JSON array
            parameter("logTypes", param.logTypes?.let { json.encodeToString(it) })
            parameter("ticketNumber", param.ticketNumber)
            parameter("organizationalUnitNumber", param.organizationalUnitNumber)
            parameter("productNumber", param.productNumber)
            parameter("receiptNumber", param.receiptNumber)
            // Paging is optional: an unset page or pageSize is left out of the request.
            parameter("page", param.page)
            parameter("pageSize", param.pageSize)
        }
        // Only 200 is decoded, by comparing against HttpStatusCode.OK. Every other status, 400
        // included, yields a null body, so callers have to check httpStatus.
        return GetTicketEntryLogsResponse(httpResponse.status, httpResponse.headers.toMap(), if (HttpStatusCode.OK.value == httpResponse.status.value) httpResponse.body<List<TicketEntryLogSchema>>() else null)
    }

    /**
     * Fetches several tickets by number from supplemental/getTickets in one GET.
     */
    suspend fun getTicketsSupplemental(userIdentifier: String, parameterConfiguration: GetTicketsSupplementalParameter.() -> Unit = {}): GetTicketsSupplementalResponse {
        val param = GetTicketsSupplementalParameter().apply(parameterConfiguration)
        val path = "$baseUrl/services/v2/$userIdentifier/supplemental/getTickets"
        // The list becomes one query value: numbers 123 and 456 are sent as the URL-encoded text
        // ["123","456"], and a null list leaves the parameter out.
        val httpResponse = httpClient.get(path) {
            // list filters are sent as a JSON array
            parameter("ticketNumber", param.ticketNumber?.let { json.encodeToString(it) })
        }
        // Two separate when expressions fill the third and fourth arguments. So 200 sets only
        // response200Body, 400 only response400Body, and any other status sets neither.
        return GetTicketsSupplementalResponse(httpResponse.status, httpResponse.headers.toMap(), when (httpResponse.status.value) {
            HttpStatusCode.OK.value -> httpResponse.body<List<TicketSchema>>()
            else -> null
        }, when (httpResponse.status.value) {
            HttpStatusCode.BadRequest.value -> httpResponse.body<BadRequestErrorSchema>()
            else -> null
        })
    }

    /**
     * Requests the supplemental ticket entries of the given user.
     * @param userIdentifier identifier of the user, placed in the request path (required)
     * @param parameterConfiguration contains all possible parameter for the request, encapsulated in builder class
     * @return GetTicketEntriesSupplementalResponse
     */
    suspend fun getTicketEntriesSupplemental(userIdentifier: kotlin.String, parameterConfiguration: GetTicketEntriesSupplementalParameter.() -> Unit = {}): GetTicketEntriesSupplementalResponse {
        // also passes the new object to the lambda as its argument. A receiver lambda fits that
        // function type, so setup works the same as in the apply-based builders.
        val parameter = GetTicketEntriesSupplementalParameter().also(parameterConfiguration)

        // create an each time new request for `getTicketEntriesSupplemental` operation
        val url = this.baseUrl + "/services/v2/" + userIdentifier + "/supplemental/getTicketEntries"

        // The builder is created inline and passed straight to HttpStatement, then executed at
        // once.
        val response = HttpStatement(HttpRequestBuilder().also {
            it.url(url)
            // Here ticketNumber is a single string sent as is, unlike the JSON-encoded list in
            // getTicketsSupplemental.
            it.parameter("ticketNumber", parameter.ticketNumber)
            it.method = HttpMethod.Get
        }, httpClient).execute()
        // The branches compare against the HttpStatusCode constants for 200, 400 and 404 and
        // return directly from inside the when.
        when (response.status.value) {
            HttpStatusCode.OK.value -> return GetTicketEntriesSupplementalResponse(response.status, response.headers.toMap(), response.call.body<List<TicketEntrySchema>>())
            HttpStatusCode.BadRequest.value -> return GetTicketEntriesSupplementalResponse(response.status, response.headers.toMap(), response400Body = response.call.body<BadRequestErrorSchema>())
            HttpStatusCode.NotFound.value -> return GetTicketEntriesSupplementalResponse(response.status, response.headers.toMap(), response404Body = response.call.body<NotFoundErrorSchema>())
            else -> return GetTicketEntriesSupplementalResponse(response.status, response.headers.toMap())
        }
    }

    /**
     *   Checks a ticket.
     *
     *   @param userIdentifier Path segment identifying the user.
     *   @param parameterConfiguration Sets the query parameters of the request.
     *   @return [CheckTicketResponse] with the body typed by the response status.
     */
    public suspend fun checkTicket(
        userIdentifier: kotlin.String,
        parameterConfiguration: CheckTicketParameter.() -> kotlin.Unit = { checkTicketDefaultConfiguration(this) },
    ): CheckTicketResponse {
        // With the default lambda, checkTicketDefaultConfiguration changes nothing, so every
        // option stays null and no query parameters are sent.
        val param = CheckTicketParameter()
        parameterConfiguration(param)
        // The URL is set inside the builder block instead of being passed to get; the resulting
        // request is the same.
        val response = httpClient.get {
            url("${baseUrl}/services/v2/${userIdentifier}/checkTicket")
            parameter("ticketNumber", param.ticketNumber)
            // Boolean flags are sent as true or false. commitType is sent as the enum constant
            // name, ACCESS or EXIT.
            parameter("commit", param.commit)
            parameter("commitType", param.commitType)
            parameter("organizationalUnitNumber", param.organizationalUnitNumber)
            // testTime goes out as Instant's ISO-8601 text.
            parameter("testTime", param.testTime)
            // numberOfUses and prepareEntry are Longs, sent in decimal.
            parameter("numberOfUses", param.numberOfUses)
            parameter("groupTicketValidated", param.groupTicketValidated)
            parameter("prepareEntry", param.prepareEntry)
        }
        // Five per-status when expressions fill the five body fields in order, so at most one is
        // non-null. A 412, for example, decodes PreconditionFailedErrorSchema into response412Body
        // and leaves the other four null, while a 500 leaves all five null.
        return CheckTicketResponse(
            response.status,
            response.headers.toMap(),
            when (response.status.value) {
                200 -> response.body<EntryResponseSchema>()
                else -> null
            },
            when (response.status.value) {
                400 -> response.body<BadRequestErrorSchema>()
                else -> null
            },
            when (response.status.value) {
                404 -> response.body<NotFoundErrorSchema>()
                else -> null
            },
            when (response.status.value) {
                406 -> response.body<NotAcceptableErrorSchema>()
                else -> null
            },
            when (response.status.value) {
                412 -> response.body<PreconditionFailedErrorSchema>()
                else -> null
            },
        )
    }

    /**
     * Returns Unit and leaves the parameter unchanged.
     */
    private fun getTicketsDefaultConfiguration(parameter: GetTicketsParameter): kotlin.Unit {
        return kotlin.Unit
    }

    private fun exchangeTicketSupplementalDefaultConfiguration(parameter: ExchangeTicketSupplementalParameter): kotlin.Unit {
        return kotlin.Unit
    }

    private fun getTicketEntryLogsDefaultConfiguration(parameter: GetTicketEntryLogsParameter): kotlin.Unit {
        return kotlin.Unit
    }

    private fun getTicketsSupplementalDefaultConfiguration(parameter: GetTicketsSupplementalParameter): kotlin.Unit {
        return kotlin.Unit
    }

    private fun getTicketEntriesSupplementalDefaultConfiguration(parameter: GetTicketEntriesSupplementalParameter): kotlin.Unit {
        return kotlin.Unit
    }

    /**
     * Default lambda for checkTicket; it returns Unit and leaves every field of the parameter
     * null.
     */
    private fun checkTicketDefaultConfiguration(parameter: CheckTicketParameter): kotlin.Unit {
        return kotlin.Unit
    }

    /**
     * Mutable filter holder that getTickets' lambda configures. Every field defaults to null,
     * which means that field is not sent.
     */
    data class GetTicketsParameter(
    	var page: Int? = null,
    	var pageSize: Int? = null,
    	var ticketNumber: String? = null,
    	var createDateFrom: Instant? = null,
    	var createDateTo: Instant? = null,
    	var deactivationDateFrom: Instant? = null,
    	var deactivationDateTo: Instant? = null,
    	var locked: Boolean? = null,
    	var lockedDateFrom: Instant? = null,
    	var lockedDateTo: Instant? = null,
    	var customerNumber: String? = null,
    	var lastname: String? = null,
    	var firstname: String? = null
    )

    /**
     * Result of getTickets. At most one of the three bodies is set, and httpStatus tells which
     * one.
     */
    data class GetTicketsResponse(
    	val httpStatus: HttpStatusCode,
    	val headers: Map<String, List<String>>,
    	val response200Body: List<TicketSchema>? = null,
    	val response400Body: BadRequestErrorSchema? = null,
    	val response404Body: NotFoundErrorSchema? = null
    )

    /**
     * Result of createTicket; response409Body is set only when the status is 409.
     */
    data class CreateTicketResponse(
    	val httpStatus: HttpStatusCode,
    	val headers: Map<String, List<String>>,
    	val response200Body: ModelReferenceSchema? = null,
    	val response400Body: BadRequestErrorSchema? = null,
    	val response409Body: ConflictErrorSchema? = null
    )

    /**
     * Result of getTicketEntries; only the 200 and 404 bodies can be filled.
     */
    data class GetTicketEntriesResponse(
            val httpStatus: HttpStatusCode,
            val headers: Map<String, List<String>>,
        val response200Body: kotlin.collections.List<TicketEntrySchema>? = null,
        val response404Body: NotFoundErrorSchema? = null
    )

    /**
     * Result of createTicketEntry, with bodies for 200, 400 and 404.
     */
    data class CreateTicketEntryResponse(
            val httpStatus: HttpStatusCode,
            val headers: Map<String, List<String>>,
        val response200Body: ModelReferenceSchema? = null,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null
    )

    /**
     * Result of getTicketEntry; response200Body holds a single entry.
     */
    data class GetTicketEntryResponse(
            val httpStatus: HttpStatusCode,
            val headers: Map<String, List<String>>,
        val response200Body: TicketEntrySchema? = null,
        val response404Body: NotFoundErrorSchema? = null
    )

    /**
     * Filled by updateTicketEntry's early returns; any other status leaves all bodies null.
     */
    data class UpdateTicketEntryResponse(
            val httpStatus: HttpStatusCode,
            val headers: Map<String, List<String>>,
        val response200Body: ModelReferenceSchema? = null,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null
    )

    /**
     * This response contains the typed bodies for 400 and 404 responses.
     */
    public data class DeleteTicketEntryResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>, // Response headers if any
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )

    /**
     * This response contains the typed bodies for 200 and 404 responses.
     */
    public data class GetTicketImageResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>, // Response headers if any

        val response200Body: TicketImageSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )

    /**
     * This response contains the typed bodies for 200, 400, and 404 responses.
     */
    public data class UpdateTicketImageResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>, // Response headers if any
        val response200Body: ModelReferenceSchema? = null,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )

    /**
     * This response contains the typed bodies for 400 and 404 responses.
     */
    public data class DeleteTicketImageResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>, // Response headers if any
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )

    /**
     * This response contains the typed body for 200 responses.
     */
    public data class CreateTicketsResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>, // Response headers if any

        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    /**
     * Has only a success body, so errors can be told apart by httpStatus and headers alone.
     */
    data class UpdateTicketsResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    /**
     * response400Body is the only error body filled by createTicketsSupplemental.
     */
    data class CreateTicketsSupplementalResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
        val response400Body: BadRequestErrorSchema? = null,
    )

    /**
     * Result of getTicket; the 200 body is one TicketSchema.
     */
    data class GetTicketResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: net.selsania.korona.pos.next.api.client.entry.model.TicketSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )

    /**
     * Result of updateTicket, the only ticket call that decodes 409 alongside 200, 400 and 404.
     */
    data class UpdateTicketResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ModelReferenceSchema? = null,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
        val response409Body: ConflictErrorSchema? = null,
    )

    /**
     * Has no success body: a 200 shows up only through httpStatus.
     */
    data class DeleteTicketResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )

    /**
     * Filled by updateTicketsSupplemental; the constructor order matters, because that call passes
     * its arguments positionally.
     */
    data class UpdateTicketsSupplementalResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response200Body: List<AddOrUpdateResultSchema>? = null,

        val response400Body: BadRequestErrorSchema? = null
    )

    /**
     * Same layout as the update result; the positional order is relied on by
     * unlockTicketsSupplemental.
     */
    data class UnlockTicketsSupplementalResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response200Body: List<AddOrUpdateResultSchema>? = null,

        val response400Body: BadRequestErrorSchema? = null
    )

    /**
     * Result of lockTicketsSupplemental, filled with named arguments.
     */
    data class LockTicketsSupplementalResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response200Body: List<AddOrUpdateResultSchema>? = null,

        val response400Body: BadRequestErrorSchema? = null
    )

    /**
     * Both numbers are optional in the type; a null number is simply not sent.
     */
    data class ExchangeTicketSupplementalParameter(
        var oldTicketNumber: String? = null,
        var newTicketNumber: String? = null
    )

    /**
     * Result of exchangeTicketSupplemental; only one of the three bodies is ever set.
     */
    data class ExchangeTicketSupplementalResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response200Body: ModelReferenceSchema? = null,

        val response400Body: BadRequestErrorSchema? = null,

        val response404Body: NotFoundErrorSchema? = null
    )

    /**
     * Filters for getTicketEntryLogs. logTypes is the only list here, and it is sent JSON-encoded.
     */
    public data class GetTicketEntryLogsParameter(
        var timeFrom: Instant? = null,
        var timeTo: Instant? = null,
        var logTypes: List<LogTypesEnum>? = null,
        var ticketNumber: String? = null,
        var organizationalUnitNumber: String? = null,
        var productNumber: String? = null,
        var receiptNumber: String? = null,
        var page: Int? = null,
        var pageSize: Int? = null,
    )

    /**
     * Has no error body fields, matching getTicketEntryLogs, which decodes only 200.
     */
    public data class GetTicketEntryLogsResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<TicketEntryLogSchema>? = null,
    )

    /**
     * ticketNumber is a list here, encoded to one JSON array parameter.
     */
    public data class GetTicketsSupplementalParameter(
        var ticketNumber: List<String>? = null,
    )

    /**
     * Filled from the two status checks in getTicketsSupplemental.
     */
    public data class GetTicketsSupplementalResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<TicketSchema>? = null,
        val response400Body: BadRequestErrorSchema? = null,
    )

    /**
     * A single ticket number, sent as given.
     */
    public data class GetTicketEntriesSupplementalParameter(
        var ticketNumber: String? = null,
    )

    /**
     * Filled by getTicketEntriesSupplemental for 200, 400 and 404.
     */
    data class GetTicketEntriesSupplementalResponse(
        val httpStatus: HttpStatusCode, 
        val headers: Map<String, List<String>>, 
        val response200Body: List<TicketEntrySchema>? = null, 
        val response400Body: BadRequestErrorSchema? = null, 
        val response404Body: NotFoundErrorSchema? = null
    )

    /**
     * Options for checkTicket, each sent only when non-null.
     */
    data class CheckTicketParameter(

        var ticketNumber: String? = null,


        var commit: Boolean? = null,


        var commitType: CheckTicketCommitTypeEnum? = null,

        var organizationalUnitNumber: String? = null,

        var testTime: Instant? = null,

        var numberOfUses: Long? = null,

        var groupTicketValidated: Boolean? = null,

        var prepareEntry: Long? = null
    )

    /**
     * One nullable body for each handled status: 200, 400, 404, 406 and 412.
     */
    data class CheckTicketResponse(
        val httpStatus: HttpStatusCode, 
        val headers: Map<String, List<String>>, 
        val response200Body: EntryResponseSchema? = null, 
        val response400Body: BadRequestErrorSchema? = null, 
        val response404Body: NotFoundErrorSchema? = null, 
        val response406Body: NotAcceptableErrorSchema? = null, 
        val response412Body: PreconditionFailedErrorSchema? = null
    )

    /**
     * Values allowed for commitType. The query sends the constant name, which matches each
     * SerialName.
     */
    enum class CheckTicketCommitTypeEnum {
        @SerialName(value = "ACCESS") ACCESS,

        @SerialName(value = "EXIT") EXIT;

    }
}
