package net.selsania.korona.pos.next.api.client.app.client.api

import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCashierSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

@Suppress(
    "UNUSED_PARAMETER",
    "unused",
    "UNCHECKED_CAST", "ProtectedInFinal"
)
class Master_dataApi {
    enum class PostCashierWriteModeEnum {
        /**
         * Each SerialName pins the wire string, so renaming a Kotlin constant does not change the
         * value that is sent or read.
         */
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    enum class GetCashierSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Every field is mutable and defaults to null, so an instance can start empty and hold only
     * the criteria a caller sets.
     */
    data class GetCashierParameter(
        var page: Int? = null,
        var size: Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var revision: Int? = null,
        var sort: String? = null,
        var sortDirection: GetCashierSortDirectionEnum? = null,
        var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * Headers map each name to a list because one header may carry several values; both body
     * fields default to null.
     */
    data class GetCashierResponse(
        val httpStatus: io.ktor.http.HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageCashierSchema?=null,
        val response400Body: MasterDataPageErrorSchema?=null,
    )

    data class PostCashierParameter(
        var writeMode: PostCashierWriteModeEnum? = null,
    )

    data class PostCashierResponse(
        val httpStatus: io.ktor.http.HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>?=null,
    )
 
}
