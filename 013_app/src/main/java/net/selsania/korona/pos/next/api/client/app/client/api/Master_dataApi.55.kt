package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageLanguageSchema

class Master_dataApi (
    protected val httpClient : HttpClient
){

    enum class GetLanguageSortDirectionEnum {

        @SerialName(value = "ASCENDING") ASCENDING,

        @SerialName(value = "DESCENDING") DESCENDING;

    }

    /**
     * Every field is optional and mutable, defaulting to null.
     */
    data class GetLanguageParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var id: UUID? = null,
        var number: kotlin.String? = null,
        var name: kotlin.String? = null,
        var revision: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var sortDirection: GetLanguageSortDirectionEnum? = null,
        var filters: List<JsonFilterSchema>? = null
    )

    /**
     * Both bodies default to null and nothing here forces one to be set, so callers should check
     * httpStatus before reading either.
     */
    data class GetLanguageResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageLanguageSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null
    )

    enum class PostLanguageWriteModeEnum {

        /**
         * Each serial name matches its constant's spelling, so renaming a constant needs its
         * SerialName kept.
         */
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,

        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,

        @SerialName(value = "DEFAULT") DEFAULT;

    }

    data class PostLanguageParameter(
        var writeMode: PostLanguageWriteModeEnum? = null
    )

    /**
     * Only a 200 body is modelled, so any other status leaves response200Body null.
     */
    data class PostLanguageResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null
    )

}
