package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema

public class Master_dataApi(
) {

    /**
     * Every field defaults to null, so callers name only the fields they set. The fields are var,
     * so changing one alters equals and hashCode while the object sits in a set or map.
     */
    data class GetAssortmentParameter(
        /** page **/
        var page: kotlin.Int? = null,
        /** size **/
        var size: kotlin.Int? = null,
        /** id **/
        var id: UUID? = null,
        /** number **/
        var number: kotlin.String? = null,
        /** name **/
        var name: kotlin.String? = null,
        /** revision **/
        var revision: kotlin.Int? = null,
        /** sort **/
        var sort: kotlin.String? = null,
        /** sortDirection **/
        var sortDirection: Master_dataApi.GetAssortmentSortDirectionEnum? = null,
        /** filters **/
        var filters: kotlin.collections.List<JsonFilterSchema>? = null
    )

    /**
     * Each body defaults to null, so an instance can hold just the status and headers.
     */
    data class GetAssortmentResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: net.selsania.korona.pos.next.api.client.app.model.MasterDataPageAssortmentSchema? = null,
        val response400Body: net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema? = null
    )

    /**
     * Values: ASCENDING,DESCENDING
     */
    enum class GetAssortmentSortDirectionEnum {
        /**
         * The serial name keeps the serialized value fixed even if a constant is renamed.
         */
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING;
    }

    data class PostAssortmentParameter(
        /** writeMode **/
        var writeMode: Master_dataApi.PostAssortmentWriteModeEnum? = null
    )

    /**
     * Only a 200 body has a field here.
     */
    data class PostAssortmentResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: kotlin.collections.List<net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema>? = null
    )

    /**
     * Values: ADD_OR_REPLACE,ADD_OR_UPDATE,DEFAULT
     */
    enum class PostAssortmentWriteModeEnum {
        /**
         * The serial name keeps the serialized value fixed even if a constant is renamed.
         */
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT;
    }

}
