package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageTagSchema

class Master_dataApi {
    public enum class GetTagSortDirectionEnum {
        /**
         * The SerialName strings are what gets serialized, so renaming a constant leaves the wire
         * value unchanged, while editing the string changes it.
         */
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Each entity has its own enum, so a tag write mode cannot be passed where an account mode is
     * expected, even though the constants match.
     */
    public enum class PostTagWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    public data class GetTagParameter(
        public var page: Int? = null,
        public var size: Int? = null,
        public var id: UUID? = null,
        public var number: String? = null,
        public var name: String? = null,
        public var revision: Int? = null,
        public var sort: String? = null,
        public var sortDirection: GetTagSortDirectionEnum? = null,
        public var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * Both bodies are nullable and default to null, so check httpStatus before reading either one.
     * Headers keep every value of a repeated header.
     */
    public data class GetTagResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: MasterDataPageTagSchema? = null,
        public val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * There is no field for a non-200 body, so only status and headers describe such a reply.
     */
    public data class PostTagResponse(
        public val httpStatus: HttpStatusCode,
        public val headers: Map<String, List<String>>,
        public val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    public data class PostTagParameter(
        public var writeMode: PostTagWriteModeEnum? = null,
    )

    public enum class GetAccountSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    public enum class PostAccountWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    public enum class GetAssortmentSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    public enum class PostAssortmentWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    public enum class GetCashierSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

}
