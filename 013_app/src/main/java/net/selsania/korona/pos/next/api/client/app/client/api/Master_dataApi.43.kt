package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageAccountSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

class Master_dataApi {

    /**
     * The serial names keep the wire values fixed even if a constant is renamed.
     */
    enum class GetAccountSortDirectionEnum { @SerialName("ASCENDING") ASCENDING, @SerialName("DESCENDING") DESCENDING }
    data class GetAccountParameter(
        var page: Int? = null, 
        var size: Int? = null, 
        var id: UUID? = null, 
        var number: kotlin.String? = null, 
        var name: kotlin.String? = null, 
        var revision: Int? = null, 
        var sort: kotlin.String? = null, 
        var sortDirection: GetAccountSortDirectionEnum? = null, 
        var filters: kotlin.collections.List<JsonFilterSchema>? = null
    )
    /**
     * Each body field is typed for one status code; a null field means no body of that type was
     * supplied. Headers map to lists because a header name can repeat.
     */
    data class GetAccountResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageAccountSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null
    )

    enum class PostAccountWriteModeEnum { @SerialName("ADD_OR_REPLACE") ADD_OR_REPLACE, @SerialName("ADD_OR_UPDATE") ADD_OR_UPDATE, @SerialName("DEFAULT") DEFAULT }
    data class PostAccountParameter(
        var writeMode: PostAccountWriteModeEnum? = null
    )
    /**
     * Only a 200 body is modelled, so other statuses carry just status and headers.
     */
    data class PostAccountResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: kotlin.collections.List<AddOrUpdateResultSchema>? = null
    )

}
