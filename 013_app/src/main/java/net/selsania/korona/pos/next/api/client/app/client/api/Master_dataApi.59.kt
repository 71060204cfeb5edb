package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageProductSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataTagFilterSchemaInterface

class Master_dataApi {

    data class GetProductParameter(
        var page: Int? = null,
        var size: Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var name: String? = null,
        var revision: Int? = null,
        var sort: String? = null,
        var sortDirection: GetProductSortDirectionEnum? = null,
        var tag: MasterDataTagFilterSchemaInterface? = null,
        var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * Each body defaults to null, so callers must check httpStatus before reading either one.
     * Headers map each name to a list because a header can repeat.
     */
    data class GetProductResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageProductSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null
    )

    enum class GetProductSortDirectionEnum {
        @SerialName("ASCENDING") ASCENDING, @SerialName("DESCENDING") DESCENDING
    }

    data class PostProductParameter(
        var writeMode: PostProductWriteModeEnum? = null,
    )

    /**
     * Only a 200 body is modelled; for any other status, httpStatus and headers are the only
     * result.
     */
    data class PostProductResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    enum class PostProductWriteModeEnum {
        @SerialName("ADD_OR_REPLACE") ADD_OR_REPLACE, @SerialName("ADD_OR_UPDATE") ADD_OR_UPDATE, @SerialName("DEFAULT") DEFAULT
    }

}
