/*
 * Wraps a remote service's creation-task endpoints, plus two supplemental endpoints, as suspend
 * calls on a Ktor HttpClient. Each call builds its URL from baseUrl, the user identifier and,
 * where needed, a task UUID, then sends exactly one request. It then switches on the numeric
 * status code. A status the call knows is decoded into the matching typed body field of a per-call
 * result data class, and any other status yields a result carrying only status and headers. Calls
 * with query options first let a configuration lambda fill a fresh parameter object, so nothing is
 * shared between calls beyond the constructor values.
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
import net.selsania.korona.pos.next.api.client.entry.model.ConflictErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.CreateCreationTaskDataSchema
import net.selsania.korona.pos.next.api.client.entry.model.CreationTaskSchema
import net.selsania.korona.pos.next.api.client.entry.model.ExecuteCreationTaskDataSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema

/**
 * Every method here prefixes its path with baseUrl and "/services/v2/" plus the user identifier,
 * so baseUrl must not end with a slash or the URL gets a double slash.
 */
public class CreationTasksApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {
    /**
     * Result of the supplemental create call: at most one body field is non-null, chosen by
     * httpStatus, and both stay null for any status other than 200 or 400.
     */
    public data class CreateCreationTaskSupplementalResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: ModelReferenceSchema? = null,
        public val response400Body: BadRequestErrorSchema? = null,
    )

    /**
     * Neither transport failures nor bodies that cannot be read as the expected type are caught
     * here, so they reach the caller as exceptions instead of as a result object.
     */
    public suspend fun createCreationTaskSupplemental(
        userIdentifier: String,
        requestBody: CreateCreationTaskDataSchema,
    ): CreateCreationTaskSupplementalResponse {
        val response = httpClient.post("${baseUrl}/services/v2/${userIdentifier}/supplemental/createCreationTask") {
            setBody(requestBody)
        }
        /**
         * The status is compared as a plain Int, so a 201 or 204 falls to the else branch and
         * carries no body even though it signals success.
         */
        return when (response.status.value) {
            200 -> CreateCreationTaskSupplementalResponse(response.status, response.headers.toMap(),
                    response200Body = response.body<ModelReferenceSchema>())
            400 -> CreateCreationTaskSupplementalResponse(response.status, response.headers.toMap(),
                    response400Body = response.body<BadRequestErrorSchema>())
            else -> CreateCreationTaskSupplementalResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Mutable so the configuration lambda in getCreationTasks can set fields on the receiver; a
     * field left null is left out of the query string.
     */
    public data class GetCreationTasksParameter(
        public var page: Int? = null,
        public var pageSize: Int? = null,
    )

    /**
     * Error statuses carry no typed body here, only status and headers.
     */
    public data class GetCreationTasksResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: List<CreationTaskSchema>? = null,
    )

    /**
     * Paging is passed through untouched; the client does not check ranges or loop over pages.
     */
    public suspend fun getCreationTasks(
        userIdentifier: String,
        parameterConfiguration: GetCreationTasksParameter.() -> Unit = {},
    ): GetCreationTasksResponse {
        // A new parameter object is made per call, so settings from one call never leak into the
        // next.
        val param = GetCreationTasksParameter()
        parameterConfiguration(param)
        val response = httpClient.get("${baseUrl}/services/v2/${userIdentifier}/creationTasks") {
            // Ktor's parameter skips null values: page = 2, pageSize = 50 gives
            // "?page=2&pageSize=50", while an untouched default lambda sends no query at all.
            parameter("page", param.page)
            parameter("pageSize", param.pageSize)
        }
        return when (response.status.value) {
            200 -> GetCreationTasksResponse(response.status, response.headers.toMap(),
                    response200Body = response.body<List<CreationTaskSchema>>())
            else -> GetCreationTasksResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Same shape as the supplemental create result, but filled by the endpoint that takes a full
     * CreationTaskSchema.
     */
    public data class CreateCreationTaskResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: ModelReferenceSchema? = null,
        public val response400Body: BadRequestErrorSchema? = null,
    )

    /**
     * Posts a whole task schema rather than the smaller create-data schema used by
     * createCreationTaskSupplemental; the 200 body is only a model reference, not the stored task.
     */
    public suspend fun createCreationTask(
        userIdentifier: String,
        requestBody: CreationTaskSchema,
    ): CreateCreationTaskResponse {
        val response = httpClient.post("${baseUrl}/services/v2/${userIdentifier}/creationTasks") {
            setBody(requestBody)
        }
        return when (response.status.value) {
            200 -> CreateCreationTaskResponse(response.status, response.headers.toMap(), response200Body =
                    response.body<ModelReferenceSchema>())
            400 -> CreateCreationTaskResponse(response.status, response.headers.toMap(), response400Body =
                    response.body<BadRequestErrorSchema>())
            else -> CreateCreationTaskResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Covers the widest set of decoded statuses in this class; 409 gets its own conflict body
     * alongside 400 and 404.
     */
    public data class ExecuteCreationTaskResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: ModelReferenceSchema? = null,
        public val response400Body: BadRequestErrorSchema? = null,
        public val response404Body: NotFoundErrorSchema? = null,
        public val response409Body: ConflictErrorSchema? = null,
    )

    /**
     * The task UUID is placed in the path before "/execute", and the request body carries the
     * execution data separately.
     */
    public suspend fun executeCreationTask(
        userIdentifier: String,
        creationTaskId: UUID,
        requestBody: ExecuteCreationTaskDataSchema,
    ): ExecuteCreationTaskResponse {
        val response =
                httpClient.post("${baseUrl}/services/v2/${userIdentifier}/creationTasks/${creationTaskId}/execute") {
            setBody(requestBody)
        }
        /**
         * Only one of the four body fields is set per result, so callers can branch on httpStatus
         * and read just that field.
         */
        return when (response.status.value) {
            200 -> ExecuteCreationTaskResponse(response.status, response.headers.toMap(), response200Body =
                    response.body<ModelReferenceSchema>())
            400 -> ExecuteCreationTaskResponse(response.status, response.headers.toMap(), response400Body =
                    response.body<BadRequestErrorSchema>())
            404 -> ExecuteCreationTaskResponse(response.status, response.headers.toMap(), response404Body =
                    response.body<NotFoundErrorSchema>())
            409 -> ExecuteCreationTaskResponse(response.status, response.headers.toMap(), response409Body =
                    response.body<ConflictErrorSchema>())
            else -> ExecuteCreationTaskResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * The 200 body is the full task schema, unlike the create, update and execute calls, which
     * return only a reference.
     */
    public data class GetCreationTaskResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: CreationTaskSchema? = null,
        public val response404Body: NotFoundErrorSchema? = null,
    )

    /**
     * Sends no request body and no query parameters.
     */
    public suspend fun getCreationTask(
        userIdentifier: String,
        creationTaskId: UUID,
    ): GetCreationTaskResponse {
        val response = httpClient.get("${baseUrl}/services/v2/${userIdentifier}/creationTasks/${creationTaskId}")
        /**
         * A 404 is decoded as NotFoundErrorSchema rather than thrown, so a missing task shows up
         * as a normal return value.
         */
        return when (response.status.value) {
            200 -> GetCreationTaskResponse(response.status, response.headers.toMap(), response200Body =
                    response.body<CreationTaskSchema>())
            404 -> GetCreationTaskResponse(response.status, response.headers.toMap(), response404Body =
                    response.body<NotFoundErrorSchema>())
            else -> GetCreationTaskResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Mirrors ExecuteCreationTaskResponse field for field, with 200, 400, 404 and 409 each mapped
     * to its own body.
     */
    public data class UpdateCreationTaskResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: ModelReferenceSchema? = null,
        public val response400Body: BadRequestErrorSchema? = null,
        public val response404Body: NotFoundErrorSchema? = null,
        public val response409Body: ConflictErrorSchema? = null,
    )

    /**
     * Uses PATCH but still sends a full CreationTaskSchema; whatever the server does with fields
     * in that object is decided there, not here.
     */
    public suspend fun updateCreationTask(
        userIdentifier: String,
        creationTaskId: UUID,
        requestBody: CreationTaskSchema,
    ): UpdateCreationTaskResponse {
        val response =
                httpClient.patch("${baseUrl}/services/v2/${userIdentifier}/creationTasks/${creationTaskId}") {
            setBody(requestBody)
        }
        return when (response.status.value) {
            200 -> UpdateCreationTaskResponse(response.status, response.headers.toMap(), response200Body =
                    response.body<ModelReferenceSchema>())
            400 -> UpdateCreationTaskResponse(response.status, response.headers.toMap(), response400Body =
                    response.body<BadRequestErrorSchema>())
            404 -> UpdateCreationTaskResponse(response.status, response.headers.toMap(), response404Body =
                    response.body<NotFoundErrorSchema>())
            409 -> UpdateCreationTaskResponse(response.status, response.headers.toMap(), response409Body =
                    response.body<ConflictErrorSchema>())
            else -> UpdateCreationTaskResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Has no 200 body field, so a successful delete is recognised only by httpStatus.
     */
    public data class DeleteCreationTaskResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response400Body: BadRequestErrorSchema? = null,
        public val response404Body: NotFoundErrorSchema? = null,
    )

    public suspend fun deleteCreationTask(
        userIdentifier: String,
        creationTaskId: UUID,
    ): DeleteCreationTaskResponse {
        val response =
                httpClient.delete("${baseUrl}/services/v2/${userIdentifier}/creationTasks/${creationTaskId}")
        /**
         * Any 2xx status goes to the else branch, producing a result with status and headers and
         * all body fields null.
         */
        return when (response.status.value) {
            400 -> DeleteCreationTaskResponse(response.status, response.headers.toMap(), response400Body =
                    response.body<BadRequestErrorSchema>())
            404 -> DeleteCreationTaskResponse(response.status, response.headers.toMap(), response404Body =
                    response.body<NotFoundErrorSchema>())
            else -> DeleteCreationTaskResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Both bounds are strings, so the client sends them as given, without numeric parsing or order
     * checks.
     */
    public data class CheckTicketNumberBlockSupplementalParameter(
        public var ticketNumberFrom: String? = null,
        public var ticketNumberTo: String? = null,
    )

    /**
     * On 200 the body is a single Long rather than a schema object.
     */
    public data class CheckTicketNumberBlockSupplementalResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: Long? = null,
        public val response400Body: BadRequestErrorSchema? = null,
    )

    public suspend fun checkTicketNumberBlockSupplemental(
        userIdentifier: String,
        parameterConfiguration: CheckTicketNumberBlockSupplementalParameter.() -> Unit = {},
    ): CheckTicketNumberBlockSupplementalResponse {
        // Filled the same way as in getCreationTasks; a bound that stays null is omitted from the
        // request.
        val param = CheckTicketNumberBlockSupplementalParameter()
        parameterConfiguration(param)
        val response =
                httpClient.get("${baseUrl}/services/v2/${userIdentifier}/supplemental/checkTicketNumberBlock") {
            // Setting ticketNumberFrom = "100" and ticketNumberTo = "199" yields
            // "?ticketNumberFrom=100&ticketNumberTo=199" on the supplemental GET.
            parameter("ticketNumberFrom", param.ticketNumberFrom)
            parameter("ticketNumberTo", param.ticketNumberTo)
        }
        return when (response.status.value) {
            // The number is read directly with body<Long>(), so a response body that is not a
            // plain number makes this call throw instead of returning a result.
            200 -> CheckTicketNumberBlockSupplementalResponse(response.status, response.headers.toMap(),
                    response200Body = response.body<Long>())
            400 -> CheckTicketNumberBlockSupplementalResponse(response.status, response.headers.toMap(),
                    response400Body = response.body<BadRequestErrorSchema>())
            else -> CheckTicketNumberBlockSupplementalResponse(response.status, response.headers.toMap())
        }
    }
}
