package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageInfoTextSchema

class Master_dataApi {

    enum class GetInfoTextSortDirectionEnum {
        @SerialName("ASCENDING") ASCENDING,
        @SerialName("DESCENDING") DESCENDING;
    }

    enum class PostInfoTextWriteModeEnum {
        @SerialName("ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName("ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName("DEFAULT") DEFAULT;
    }

    /**
     * Every field is nullable with a null default, so GetInfoTextParameter() needs no arguments.
     */
    data class GetInfoTextParameter(
        var page: Int? = null,
        var size: Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var revision: Int? = null,
        var sort: String? = null,
        var sortDirection: GetInfoTextSortDirectionEnum? = null,
        var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * Both bodies default to null, so an instance may carry only status and headers.
     */
    data class GetInfoTextResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageInfoTextSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    data class PostInfoTextParameter(
        var writeMode: PostInfoTextWriteModeEnum? = null,
    )

    /**
     * Unlike GetInfoTextResponse, this has no field for a 400 body.
     */
    data class PostInfoTextResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )
}
