package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageImageSchema

/**
 * Holds the parameter and response types for the image endpoints. Each response carries the HTTP
 * status and headers plus one nullable body per documented status, so callers check httpStatus
 * before reading a body.
 */
class Master_dataApi {

    enum class GetImageSortDirectionEnum {
        @SerialName("ASCENDING") ASCENDING,
@SerialName("DESCENDING") DESCENDING
    }
    /**
     * DEFAULT is an explicit value of its own, separate from leaving writeMode null in
     * PostImageParameter.
     */
    enum class PostImageWriteModeEnum {
        @SerialName("ADD_OR_REPLACE") ADD_OR_REPLACE,
@SerialName("ADD_OR_UPDATE") ADD_OR_UPDATE,
@SerialName("DEFAULT") DEFAULT
    }

    /**
     * Parameter für die Abfrage von Bildern.
     *
     * @param sort Sortierkriterium
     * @param sortDirection Sortier-Richtung
     * @param filters Filter für die Abfrage
     */
    data class GetImageParameter (
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var id: kotlinx.uuid.UUID? = null,
        var number: kotlin.String? = null,
        var name: kotlin.String? = null,
        var revision: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var sortDirection: GetImageSortDirectionEnum? = null,
        var filters: kotlin.collections.List<JsonFilterSchema>? = null,
    )

    /**
     * @param headers **HTTP response headers**
     * @param response200Body Antwort bei Status 200
     * @param response400Body Antwort bei Status 400
     */
    data class GetImageResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageImageSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * Parameter für das Schreiben von Bildern.
     *
     * @param writeMode WriteMode beschreibt das Verhalten beim Einfügen von Datensätzen.
     */
    data class PostImageParameter (
        var writeMode: PostImageWriteModeEnum? = null,
    )

    /**
     * @param headers **HTTP response headers**
     * @param response200Body Antwort bei Status 200
     */
    data class PostImageResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: kotlin.collections.List<AddOrUpdateResultSchema>? = null,
    )

    /**
     * @param headers **HTTP response headers**
     */
    data class GetImageIdStaticResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
    )
}
