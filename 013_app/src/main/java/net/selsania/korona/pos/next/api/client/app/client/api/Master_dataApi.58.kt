package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPagePosSchema

/**
 * Groups the parameter and response types for reading and writing POS master data. A GET response
 * has a 200 and a 400 body field, a POST response only a 200 body, and each body defaults to null.
 */
class Master_dataApi {

    /**
     * Holds the execution data for the GET request of POS master data.
     */
    data class GetPosParameter(

        var page: Int? = null, 
        var size: Int? = null, 
        var id: UUID? = null, 
        var number: String? = null, 
        var name: String? = null, 
        var revision: Int? = null, 
        var sort: String? = null, 
        var sortDirection: GetPosSortDirectionEnum? = null, 
        var filters: List<JsonFilterSchema>? = null
    )

    @Suppress(
        "ArrayInDataClass",
        "EnumEntryName",
        "RemoveRedundantQualifierName",
        "UnusedImport")
    /**
     * GetPosParameter.sortDirection defaults to null, so no direction is set unless a caller picks
     * one.
     */
    enum class GetPosSortDirectionEnum {

        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING
    }

    /**
     * Contains the response data for the GET request of POS master data.
     */
    data class GetPosResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPagePosSchema? = null, 
        val response400Body: MasterDataPageErrorSchema? = null
    )

    /**
     * Holds the execution data for the POST request of POS master data.
     */
    data class PostPosParameter(

        var writeMode: PostPosWriteModeEnum? = null
    )

    @Suppress(
        "ArrayInDataClass",
        "EnumEntryName",
        "RemoveRedundantQualifierName",
        "UnusedImport")
    /**
     * PostPosParameter.writeMode defaults to null, which leaves the mode unset rather than
     * DEFAULT.
     */
    enum class PostPosWriteModeEnum {

        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT
    }

    /**
     * Contains the response data for the POST request of POS master data.
     */
    data class PostPosResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null
    )
}
