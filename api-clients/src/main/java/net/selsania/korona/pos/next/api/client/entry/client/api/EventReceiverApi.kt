/*
 * Wraps five REST operations on event receivers that sit under a per-user path, sending each
 * through the injected HttpClient. Each method builds a Ktor request, executes it and maps the
 * numeric status to its own response data class. Only the statuses a method lists have their body
 * decoded into the matching typed field. Any other status gives a response that carries just the
 * status and headers, with every body field null. Apart from the constructor values, no state is
 * kept between calls, so the methods can be called in any order.
 */
package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap
import kotlinx.serialization.json.Json
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ConflictErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.EventReceiverModelSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema

@kotlin.Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST", "UNUSED_VARIABLE")
class EventReceiverApi (
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {
    /**
     * Lists the receivers for one user. The query values come from applying the caller's lambda to
     * a fresh GetEventReceiversParameter, so with the default empty lambda both page and pageSize
     * stay null.
     */
    public suspend fun getEventReceivers(
        userIdentifier: String,
        parameterConfiguration: GetEventReceiversParameter.() -> Unit = {},
    ): GetEventReceiversResponse {
        val parameters = GetEventReceiversParameter().apply {
            parameterConfiguration(this)
        }
        val localVariableHttpRequestBuilder = HttpRequestBuilder()
        // The path is plain concatenation of baseUrl, the fixed "/services/v2/" segment, the
        // userIdentifier as given and "/eventReceivers". baseUrl should therefore not end with a
        // slash, or the result contains a double slash.
        localVariableHttpRequestBuilder.url(baseUrl + "/services/v2/" + userIdentifier + "/eventReceivers")
        // Ktor's parameter extension appends nothing for a null value. For example, a lambda that
        // sets only page = 2 sends just page=2 and leaves pageSize off the query.
        localVariableHttpRequestBuilder.parameter("page", parameters.page)
        localVariableHttpRequestBuilder.parameter("pageSize", parameters.pageSize)
        localVariableHttpRequestBuilder.method = HttpMethod.Get
        val localVariableHttpStatement = HttpStatement(localVariableHttpRequestBuilder, httpClient)
        val localVariableHttpResponse = localVariableHttpStatement.execute()

        // Only 200 is decoded, as a list. Error statuses get no typed body here, so callers must
        // check httpStatus before reading response200Body.
        return when (localVariableHttpResponse.status.value) {
            200 -> {
                // If the payload cannot be turned into this type, the exception from body
                // propagates out of the suspend call rather than ending up in the response object.
                val response200Body = localVariableHttpResponse.body<List<EventReceiverModelSchema>>()
                GetEventReceiversResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap(), response200Body)
            }
            else -> {
                GetEventReceiversResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap())
            }
        }
    }

    /**
     * Creates a receiver by POSTing the model to the collection path. requestBody is handed to
     * setBody as an object, so how it becomes bytes depends on how httpClient is configured.
     */
    public suspend fun createEventReceiver(
        userIdentifier: String,
        requestBody: EventReceiverModelSchema,
    ): CreateEventReceiverResponse {
        val localVariableHttpRequestBuilder = HttpRequestBuilder()
        localVariableHttpRequestBuilder.method = HttpMethod.Post
        localVariableHttpRequestBuilder.url(baseUrl + "/services/v2/" + userIdentifier + "/eventReceivers")
        localVariableHttpRequestBuilder.setBody(requestBody)
        val localVariableHttpStatement = HttpStatement(localVariableHttpRequestBuilder, httpClient)
        val localVariableHttpResponse = localVariableHttpStatement.execute()

        // Three statuses get typed bodies: 200 as a ModelReferenceSchema, 400 as a bad-request
        // error and 409 as a conflict error. A 201, for example, falls into else and comes back
        // with every body field null.
        return when (localVariableHttpResponse.status.value) {
            200 -> {
                val response200Body = localVariableHttpResponse.body<ModelReferenceSchema>()
                CreateEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap(), response200Body = response200Body)
            }
            400 -> {
                val response400Body = localVariableHttpResponse.body<BadRequestErrorSchema>()
                CreateEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap(), response400Body = response400Body)
            }
            409 -> {
                val response409Body = localVariableHttpResponse.body<ConflictErrorSchema>()
                CreateEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap(), response409Body = response409Body)
            }
            else -> {
                CreateEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap())
            }
        }
    }

    /**
     * Fetches a single receiver. The UUID's string form is appended as the last path segment.
     */
    public suspend fun getEventReceiver(
        userIdentifier: String,
        eventReceiverId: UUID,
    ): GetEventReceiverResponse {
        val localVariableHttpRequestBuilder = HttpRequestBuilder()
        localVariableHttpRequestBuilder.url(baseUrl + "/services/v2/" + userIdentifier + "/eventReceivers/" + eventReceiverId)
        localVariableHttpRequestBuilder.method = HttpMethod.Get
        val localVariableHttpStatement = HttpStatement(localVariableHttpRequestBuilder, httpClient)
        val localVariableHttpResponse = localVariableHttpStatement.execute()

        // A 404 fills response404Body instead of response200Body. A caller can therefore tell an
        // absent receiver apart from other failures, whose bodies are all null.
        return when (localVariableHttpResponse.status.value) {
            200 -> {
                val response200Body = localVariableHttpResponse.body<EventReceiverModelSchema>()
                GetEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap(), response200Body = response200Body)
            }
            404 -> {
                val response404Body = localVariableHttpResponse.body<NotFoundErrorSchema>()
                GetEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap(), response404Body = response404Body)
            }
            else -> {
                GetEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap())
            }
        }
    }

    /**
     * Sends the full model with PATCH to the receiver's own path. A success is answered with a
     * ModelReferenceSchema, the same type that createEventReceiver returns.
     */
    public suspend fun updateEventReceiver(
        userIdentifier: String,
        eventReceiverId: UUID,
        requestBody: EventReceiverModelSchema,
    ): UpdateEventReceiverResponse {
        val localVariableHttpRequestBuilder = HttpRequestBuilder()
        localVariableHttpRequestBuilder.method = HttpMethod.Patch
        localVariableHttpRequestBuilder.url(baseUrl + "/services/v2/" + userIdentifier + "/eventReceivers/" + eventReceiverId)
        localVariableHttpRequestBuilder.setBody(requestBody)
        val localVariableHttpStatement = HttpStatement(localVariableHttpRequestBuilder, httpClient)
        val localVariableHttpResponse = localVariableHttpStatement.execute()

        // This is the widest mapping in the class, with four decoded statuses. Exactly one body
        // field is set per branch, and it matches the status that was received.
        return when (localVariableHttpResponse.status.value) {
            200 -> {
                val response200Body = localVariableHttpResponse.body<ModelReferenceSchema>()
                UpdateEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap(), response200Body = response200Body)
            }
            400 -> {
                val response400Body = localVariableHttpResponse.body<BadRequestErrorSchema>()
                UpdateEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap(), response400Body = response400Body)
            }
            404 -> {
                val response404Body = localVariableHttpResponse.body<NotFoundErrorSchema>()
                UpdateEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap(), response404Body = response404Body)
            }
            409 -> {
                val response409Body = localVariableHttpResponse.body<ConflictErrorSchema>()
                UpdateEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap(), response409Body = response409Body)
            }
            else -> {
                UpdateEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap())
            }
        }
    }

    /**
     * Deletes a receiver. No success status has a branch, so a 200 or 204 lands in else and
     * success can only be read from httpStatus.
     */
    public suspend fun deleteEventReceiver(
        userIdentifier: String,
        eventReceiverId: UUID,
    ): DeleteEventReceiverResponse {
        val localVariableHttpRequestBuilder = HttpRequestBuilder()
        localVariableHttpRequestBuilder.method = HttpMethod.Delete
        localVariableHttpRequestBuilder.url(baseUrl + "/services/v2/" + userIdentifier + "/eventReceivers/" + eventReceiverId)
        val localVariableHttpStatement = HttpStatement(localVariableHttpRequestBuilder, httpClient)
        val localVariableHttpResponse = localVariableHttpStatement.execute()

        // Only the 400 and 404 error bodies are decoded. Any other status, success or failure,
        // returns status and headers alone.
        return when (localVariableHttpResponse.status.value) {
            400 -> {
                val response400Body = localVariableHttpResponse.body<BadRequestErrorSchema>()
                DeleteEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap(), response400Body = response400Body)
            }
            404 -> {
                val response404Body = localVariableHttpResponse.body<NotFoundErrorSchema>()
                DeleteEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap(), response404Body = response404Body)
            }
            else -> {
                DeleteEventReceiverResponse(localVariableHttpResponse.status, localVariableHttpResponse.headers.toMap())
            }
        }
    }

    /**
     * Holds mutable vars so the configuration lambda in getEventReceivers can assign them. A value
     * left null is omitted from the query.
     */
    public data class GetEventReceiversParameter(
        /** the requested page */
        public var page: Int? = null,
        /** the size of the requested page */
        public var pageSize: Int? = null,
    )


    /**
     * headers comes from toMap, which keys each header name to all of its values. response200Body
     * is non-null only when httpStatus is 200.
     */
    public data class GetEventReceiversResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<EventReceiverModelSchema>? = null,
    )

    /**
     * At most one of the three body fields is non-null, chosen by the status branch in
     * createEventReceiver.
     */
    public data class CreateEventReceiverResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ModelReferenceSchema? = null,
        val response400Body: BadRequestErrorSchema? = null,
        val response409Body: ConflictErrorSchema? = null,
    )

    /**
     * response200Body and response404Body are never set together. Both stay null for any status
     * other than 200 or 404.
     */
    public data class GetEventReceiverResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: EventReceiverModelSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )

    /**
     * At most one of the four body fields is non-null, matching the 200, 400, 404 or 409 branch in
     * updateEventReceiver.
     */
    public data class UpdateEventReceiverResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ModelReferenceSchema? = null,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
        val response409Body: ConflictErrorSchema? = null,
    )

    /**
     * There is no success-body field here. A successful delete yields only httpStatus and headers,
     * with both error fields null.
     */
    public data class DeleteEventReceiverResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )

}
