package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCommodityGroupSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

public class Master_dataApi(
) {

    /**
     * The SerialName strings are the values sent on the wire, so renaming a constant does not
     * change them.
     */
    public enum class GetCommodityGroupSortDirectionEnum{
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    public enum class PostCommodityGroupWriteModeEnum{
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Every field defaults to null, so a caller sets only the criteria it needs.
     */
    public data class GetCommodityGroupParameter(
        public var page: kotlin.Int? = null,
        public var size: kotlin.Int? = null,
        public var id: UUID? = null,
        public var number: kotlin.String? = null,
        public var name: kotlin.String? = null,
        public var revision: kotlin.Int? = null,
        public var sort: kotlin.String? = null,
        public var sortDirection: GetCommodityGroupSortDirectionEnum? = null,
        public var filters: kotlin.collections.List<JsonFilterSchema>? = null,
    )

    /**
     * Each status code has its own nullable body, so check httpStatus before reading one. Headers
     * map to lists because a header name may repeat.
     */
    public data class GetCommodityGroupResponse(
        val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: MasterDataPageCommodityGroupSchema? = null,
        public val response400Body: MasterDataPageErrorSchema? = null,
    )

    public data class PostCommodityGroupParameter(
        public var writeMode: PostCommodityGroupWriteModeEnum? = null,
    )

    /**
     * Only a 200 response has a typed body; other statuses carry just status and headers.
     */
    public data class PostCommodityGroupResponse(
        val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: kotlin.collections.List<AddOrUpdateResultSchema>? = null,
    )

}
