package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.ExternalSystemCallSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

class Master_dataApi {

    /**
     * Each SerialName repeats its constant's name, so the serialized value stays the same even if
     * a constant is renamed in Kotlin.
     */
    enum class GetExternalSystemCallSortDirectionEnum {
        @SerialName(value = "ASCENDING")
        ASCENDING,
        @SerialName(value = "DESCENDING")
        DESCENDING
    }
    enum class PostExternalSystemCallWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE")
        ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE")
        ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT")
        DEFAULT
    }
    data class GetExternalSystemCallParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var name: String? = null,
        var revision: kotlin.Int? = null,
        var sort: String? = null,
        var sortDirection: GetExternalSystemCallSortDirectionEnum? = null,
        var filters: kotlin.collections.List<JsonFilterSchema>? = null,
    )

    /**
     * Only statuses 200 and 400 have a body field. Both default to null, so a response can carry
     * just a status and headers.
     */
    data class GetExternalSystemCallResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ExternalSystemCallSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    data class PostExternalSystemCallParameter(
        var writeMode: PostExternalSystemCallWriteModeEnum? = null,
    )

    /**
     * Only status 200 has a body field here: a list of AddOrUpdateResultSchema.
     */
    data class PostExternalSystemCallResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: kotlin.collections.List<AddOrUpdateResultSchema>? = null,
    )

}
