package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageSectorSchema

public class Master_dataApi {
    public enum class GetSectorSortDirectionEnum {
        /**
         * The SerialName strings are the wire values: a constant can be renamed freely, but
         * changing a string changes what is serialized.
         */
        @SerialName(value = "ASCENDING")
        ASCENDING,
        @SerialName(value = "DESCENDING")
        DESCENDING,
    }

    public enum class PostSectorWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE")
        ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE")
        ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT")
        DEFAULT,
    }

    public data class GetSectorParameter(
        public var page: Int? = null,
        public var size: Int? = null,
        public var id: UUID? = null,
        public var number: String? = null,
        public var name: String? = null,
        public var revision: Int? = null,
        public var sort: String? = null,
        public var sortDirection: GetSectorSortDirectionEnum? = null,
        public var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * Only 200 and 400 have typed bodies here, both defaulting to null, so check httpStatus before
     * reading either; other statuses expose only headers.
     */
    public data class GetSectorResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: MasterDataPageSectorSchema? = null,
        public val response400Body: MasterDataPageErrorSchema? = null,
    )

    public data class PostSectorParameter(
        public var writeMode: PostSectorWriteModeEnum? = null,
    )

    /**
     * Only a 200 body is modelled; other outcomes show only through httpStatus and headers.
     */
    public data class PostSectorResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

}
