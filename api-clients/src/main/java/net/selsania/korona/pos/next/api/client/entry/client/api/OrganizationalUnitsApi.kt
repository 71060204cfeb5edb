/*
 * Wraps six HTTP endpoints under a per-user "/services/v2/" path. One sets supplemental
 * organizational units; the others list, create, read, update and delete organizational units.
 * Each suspend method builds a request with HttpRequestBuilder, runs it once through the shared
 * HttpClient via HttpStatement, and then switches on the numeric status code. For the statuses a
 * method lists, the body is decoded into the one matching nullable field of a small per-method
 * data class. Any other status returns only the status and headers. The class holds only its
 * read-only constructor values, so its methods can be called in any order.
 */
package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap

import kotlinx.serialization.json.Json
import kotlinx.uuid.UUID

import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ConflictErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.OrganizationalUnitSchema
import net.selsania.korona.pos.next.api.client.entry.model.SupplementalOrganizationalUnitSchema

/**
 * baseUrl is put in front of every path by plain string concatenation, so it should carry the
 * scheme and host without a trailing slash: baseUrl "B" with userIdentifier "u1" gives
 * "B/services/v2/u1/organizationalUnits".
 */
class OrganizationalUnitsApi(
        private val httpClient: HttpClient,
        private val baseUrl: String,
        private val json: Json
) {

        /**
         * Result of the supplemental call: httpStatus and headers are always filled,
         * response200Body only for status 200 and response400Body only for 400. At most one body
         * field is non-null, so callers should test httpStatus before reading either.
         */
        data class SetOrganizationalUnitsSupplementalResponse(
                val httpStatus: HttpStatusCode,
                val headers: Map<String, List<String>>,
                val response200Body: List<ModelReferenceSchema>? = null,
                val response400Body: BadRequestErrorSchema? = null
                )

        /**
         * Sends the whole list in one POST; userIdentifier becomes the path segment between
         * "/services/v2/" and "/supplemental/setOrganizationalUnits".
         */
        suspend fun setOrganizationalUnitsSupplemental(
                userIdentifier: kotlin.String,
                requestBody: List<SupplementalOrganizationalUnitSchema>
                ): SetOrganizationalUnitsSupplementalResponse {
        /**
         * execute() sends the built request on httpClient and suspends until the response arrives;
         * a connection failure surfaces as an exception from here rather than as a status in the
         * result.
         */
        val response: HttpResponse =
                HttpStatement(
                                HttpRequestBuilder()
                                        .apply {
                                                method = HttpMethod.Post
                                                url(
                                                        baseUrl +
                                                                "/services/v2/" + userIdentifier + "/supplemental/setOrganizationalUnits"
                                                )
                                                // No content type is set on the request here, so how
                                                // requestBody is turned into bytes depends on the
                                                // plugins installed on httpClient.
                                                setBody(requestBody)
                                        },
                                httpClient
                        )
                        .execute()
        /**
         * Switching on status.value compares the plain integer code, so 201 or 204 fall into else
         * even though they are success codes, and the result then has every body field null.
         */
        return when (response.status.value) {
                // body<T>() decodes the payload into the declared list type; if the payload cannot
                // be converted, the call throws instead of returning a result object.
                200 ->
                        SetOrganizationalUnitsSupplementalResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response200Body =
                                        response.body<
                                                List<
                                                        net.selsania
                                                                .korona
                                                                .pos
                                                                .next
                                                                .api
                                                                .client
                                                                .entry
                                                                .model
                                                                .ModelReferenceSchema>>(),
                        )
                // Only response400Body is set in this branch, leaving response200Body at its null
                // default.
                400 ->
                        SetOrganizationalUnitsSupplementalResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response400Body = response.body<BadRequestErrorSchema>(),
                        )
                else ->
                        SetOrganizationalUnitsSupplementalResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap()
                        )
        }
}

/**
 * Query options for getOrganizationalUnits; the fields are var so the caller's configuration
 * lambda can assign them on a fresh instance, and each one left null is not added to the URL.
 */
data class GetOrganizationalUnitsParameter(
        var page: Int? = null,
        var pageSize: Int? = null,
        var parentId: UUID? = null
)

/**
 * Result of the list call; only status 200 yields a body, so any error is seen only through
 * httpStatus and headers.
 */
data class GetOrganizationalUnitsResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<OrganizationalUnitSchema>? = null
        )

/**
 * parameterConfiguration runs with the parameter object as receiver: getOrganizationalUnits("u1")
 * { page = 2; pageSize = 50 } requests ".../u1/organizationalUnits?page=2&pageSize=50", while the
 * default empty lambda sends no query parameters.
 */
suspend fun getOrganizationalUnits(
        userIdentifier: kotlin.String,
        parameterConfiguration: GetOrganizationalUnitsParameter.() -> Unit = {}
): GetOrganizationalUnitsResponse {
        // A new parameter object per call keeps one call's settings from carrying into the next.
        val param = GetOrganizationalUnitsParameter()
        parameterConfiguration(param)
        val response: HttpResponse =
                HttpStatement(
                                HttpRequestBuilder()
                                        .apply {
                                                url(
                                                        baseUrl +
                                                                "/services/v2/" + userIdentifier + "/organizationalUnits"
                                                )
                                                // null values are skipped by parameter()
                                                parameter("page", param.page)
                                                parameter("pageSize", param.pageSize)
                                                // parentId is a UUID; parameter() writes its string
                                                // form into the query.
                                                parameter("parentId", param.parentId)
                                                // method is a builder property, so assigning it
                                                // after the URL and parameters has the same effect
                                                // as assigning it first.
                                                method = HttpMethod.Get
                                        },
                                httpClient
                        )
                        .execute()
        // Every status other than 200, including other 2xx codes, returns only status and headers.
        return when (response.status.value) {
                200 ->
                        GetOrganizationalUnitsResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response200Body =
                                        response.body<
                                                List<
                                                        net.selsania
                                                                .korona
                                                                .pos
                                                                .next
                                                                .api
                                                                .client
                                                                .entry
                                                                .model
                                                                .OrganizationalUnitSchema>>(),
                        )
                else ->
                        GetOrganizationalUnitsResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap()
                        )
        }
}

/**
 * Result of create: 200 gives a ModelReferenceSchema, 400 a BadRequestErrorSchema and 409 a
 * ConflictErrorSchema; each instance has at most one of these set.
 */
data class CreateOrganizationalUnitResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ModelReferenceSchema? = null,
        val response400Body: BadRequestErrorSchema? = null,
        val response409Body: ConflictErrorSchema? = null
        )

/**
 * Posts a single unit to the same ".../organizationalUnits" path that getOrganizationalUnits
 * reads; only the POST method here versus GET there tells the two apart.
 */
suspend fun createOrganizationalUnit(
        userIdentifier: kotlin.String,
        requestBody: OrganizationalUnitSchema
): CreateOrganizationalUnitResponse {
        val response: HttpResponse =
                HttpStatement(
                                HttpRequestBuilder()
                                        .apply {
                                                method = HttpMethod.Post
                                                url(
                                                        baseUrl +
                                                                "/services/v2/" + userIdentifier + "/organizationalUnits"
                                                )
                                                setBody(requestBody)
                                        },
                                httpClient
                        )
                        .execute()
        /**
         * Only 200 counts as success here; a 201 reply would land in else with no reference body.
         */
        return when (response.status.value) {
                200 ->
                        CreateOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response200Body = response.body<ModelReferenceSchema>(),
                        )
                400 ->
                        CreateOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response400Body = response.body<BadRequestErrorSchema>(),
                        )
                // The ConflictErrorSchema is decoded only in this branch; other statuses never
                // read it.
                409 ->
                        CreateOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response409Body = response.body<ConflictErrorSchema>(),
                        )
                else ->
                        CreateOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap()
                        )
        }
}

/**
 * Result of fetching one unit: 200 fills response200Body and 404 fills response404Body; everything
 * else leaves both null.
 */
data class GetOrganizationalUnitResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: OrganizationalUnitSchema? = null,
        val response404Body: NotFoundErrorSchema? = null
        )

/**
 * organizationalUnitId is appended after "/organizationalUnits/" by string concatenation, which
 * uses the UUID's string form.
 */
suspend fun getOrganizationalUnit(
        userIdentifier: kotlin.String,
        organizationalUnitId: UUID
): GetOrganizationalUnitResponse {
        val response: HttpResponse =
                HttpStatement(
                                HttpRequestBuilder()
                                        .apply {
                                                url(
                                                        baseUrl +
                                                                "/services/v2/" + userIdentifier + "/organizationalUnits/" + organizationalUnitId
                                                )
                                                method = HttpMethod.Get
                                        },
                                httpClient
                        )
                        .execute()
        /**
         * 404 is the only error status whose body is decoded; a 400 or 500 reply returns status
         * and headers alone.
         */
        return when (response.status.value) {
                200 ->
                        GetOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response200Body = response.body<OrganizationalUnitSchema>(),
                        )
                404 ->
                        GetOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response404Body = response.body<NotFoundErrorSchema>(),
                        )
                else ->
                        GetOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap()
                        )
        }
}

/**
 * Result of update: each of 200, 400, 404 and 409 fills only its own field and leaves the other
 * three null.
 */
data class UpdateOrganizationalUnitResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ModelReferenceSchema? = null,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
        val response409Body: ConflictErrorSchema? = null
        )

/**
 * Uses PATCH on the same per-unit path that getOrganizationalUnit and deleteOrganizationalUnit
 * use, sending requestBody as the body.
 */
suspend fun updateOrganizationalUnit(
        userIdentifier: kotlin.String,
        organizationalUnitId: UUID,
        requestBody: OrganizationalUnitSchema
): UpdateOrganizationalUnitResponse {
        val response: HttpResponse =
                HttpStatement(
                                HttpRequestBuilder()
                                        .apply {
                                                method = HttpMethod.Patch
                                                url(
                                                        baseUrl +
                                                                "/services/v2/" + userIdentifier + "/organizationalUnits/" + organizationalUnitId
                                                )
                                                setBody(requestBody)
                                        },
                                httpClient
                        )
                        .execute()
        /**
         * Four statuses are decoded here, the most of any method in this class; each body() call
         * sits inside its own branch, so the payload is decoded at most once per response.
         */
        return when (response.status.value) {
                200 ->
                        UpdateOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response200Body = response.body<ModelReferenceSchema>(),
                        )
                400 ->
                        UpdateOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response400Body = response.body<BadRequestErrorSchema>(),
                        )
                404 ->
                        UpdateOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response404Body = response.body<NotFoundErrorSchema>(),
                        )
                409 ->
                        UpdateOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response409Body = response.body<ConflictErrorSchema>(),
                        )
                else ->
                        UpdateOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap()
                        )
        }
}

/**
 * Result of delete has no 200 field, so a successful delete is seen only through httpStatus and
 * headers.
 */
data class DeleteOrganizationalUnitResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null
        )

/**
 * Sends DELETE with no request body; only 400 and 404 payloads are decoded.
 */
suspend fun deleteOrganizationalUnit(userIdentifier: kotlin.String, organizationalUnitId: UUID): DeleteOrganizationalUnitResponse {
        val response: HttpResponse =
                HttpStatement(
                                HttpRequestBuilder()
                                        .apply {
                                                method = HttpMethod.Delete
                                                url(
                                                        baseUrl +
                                                                "/services/v2/" + userIdentifier + "/organizationalUnits/" + organizationalUnitId
                                                )
                                        },
                                httpClient
                        )
                        .execute()
        /**
         * With no 200 branch, both 200 and 204 go to else, so callers must judge success from
         * httpStatus rather than from any body field.
         */
        return when (response.status.value) {
                400 ->
                        DeleteOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response400Body = response.body<BadRequestErrorSchema>(),
                        )
                404 ->
                        DeleteOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap(),
                                response404Body = response.body<NotFoundErrorSchema>(),
                        )
                else ->
                        DeleteOrganizationalUnitResponse(
                                httpStatus = response.status,
                                headers = response.headers.toMap()
                        )
        }
}
}
