package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageReceiptLayoutConfigurationSchema

// Request parameter and response holder types for the receipt layout configuration endpoints.
class Master_dataApi {

    /**
     * Every field defaults to null and is mutable, so a parameter can be built field by field.
     */
    data class GetReceiptLayoutConfigurationParameter(
        var page: Int? = null,
        var size: Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var name: String? = null,
        var revision: Int? = null,
        var sort: String? = null,
        var sortDirection: GetReceiptLayoutConfigurationSortDirectionEnum? = null,
        var filters: List<JsonFilterSchema>? = null
    )
    enum class GetReceiptLayoutConfigurationSortDirectionEnum {
        /**
         * SerialName fixes the serialized text, so renaming a constant does not change the value
         * sent.
         */
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING
    }

    /**
     * Both bodies are nullable and default to null, so check httpStatus before reading one. No
     * typed body is modeled for statuses other than 200 and 400.
     */
    data class GetReceiptLayoutConfigurationResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageReceiptLayoutConfigurationSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null
    )

    data class PostReceiptLayoutConfigurationParameter(
        var writeMode: PostReceiptLayoutConfigurationWriteModeEnum? = null
    )
    enum class PostReceiptLayoutConfigurationWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT
    }

    /**
     * Only a 200 body is modeled; other statuses leave just httpStatus and headers.
     */
    data class PostReceiptLayoutConfigurationResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null
    )
}
