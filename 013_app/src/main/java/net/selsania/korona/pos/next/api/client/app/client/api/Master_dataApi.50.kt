package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCustomerSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

class Master_dataApi {

    enum class GetCustomerSortDirectionEnum {
        /**
         * The SerialName strings are the wire values, so keep them unchanged if a constant is
         * renamed.
         */
        @SerialName("ASCENDING") ASCENDING, @SerialName("DESCENDING") DESCENDING
    }

    enum class PostCustomerWriteModeEnum {
        @SerialName("ADD_OR_REPLACE") ADD_OR_REPLACE, @SerialName("ADD_OR_UPDATE") ADD_OR_UPDATE, @SerialName("DEFAULT") DEFAULT
    }

    data class GetCustomerParameter(
        var page: Int? = null,
        var size: Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var revision: Int? = null,
        var sort: String? = null,
        var sortDirection: GetCustomerSortDirectionEnum? = null,
        var filters: List<JsonFilterSchema>? = null
    )

    /**
     * Both bodies default to null, so check httpStatus before reading either one.
     */
    data class GetCustomerResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageCustomerSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null
    )

    data class PostCustomerParameter(
        var writeMode: PostCustomerWriteModeEnum? = null
    )

    /**
     * Unlike GetCustomerResponse there is no error body, so a non-200 outcome carries only status
     * and headers.
     */
    data class PostCustomerResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null
    )
}
