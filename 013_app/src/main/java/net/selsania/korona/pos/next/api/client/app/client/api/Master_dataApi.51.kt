package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCustomerGroupSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

/**
 * Request parameter and response holder types for the customer group endpoints.
 */
class Master_dataApi {

    /**
     * Every field defaults to null, so a caller sets only the criteria it needs.
     */
    data class GetCustomerGroupParameter(
            var page: Int? = null,
            var size: Int? = null,
            var id: UUID? = null,
            var number: String? = null,
            var name: String? = null,
            var revision: Int? = null,
            var sort: String? = null,
            var sortDirection: GetCustomerGroupSortDirectionEnum? = null,
            var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * headers maps each name to a list because a header may occur more than once.
     */
    data class GetCustomerGroupResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageCustomerGroupSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    data class PostCustomerGroupParameter(
            var writeMode: PostCustomerGroupWriteModeEnum? = null,
    )

    /**
     * Only a 200 body has a field here; for any other status, httpStatus and headers are all this
     * holds.
     */
    data class PostCustomerGroupResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    enum class GetCustomerGroupSortDirectionEnum {
        /**
         * SerialName fixes the serialized value, so renaming a constant does not change it.
         */
        @SerialName("ASCENDING")
        ASCENDING,
        @SerialName("DESCENDING")
        DESCENDING,
    }

    enum class PostCustomerGroupWriteModeEnum {
        @SerialName("ADD_OR_REPLACE")
        ADD_OR_REPLACE,
        @SerialName("ADD_OR_UPDATE")
        ADD_OR_UPDATE,
        @SerialName("DEFAULT")
        DEFAULT,
    }
}
