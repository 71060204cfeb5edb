package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageSalesTaxSchema

public class Master_dataApi {

    /**
     * Each SerialName pins the wire string, so renaming a constant keeps its serialized value,
     * while changing the SerialName changes what is written.
     */
    enum class GetSalesTaxSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    enum class PostSalesTaxWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        /**
         * DEFAULT is a value of its own, distinct from leaving writeMode null in
         * PostSalesTaxParameter.
         */
        @SerialName(value = "DEFAULT") DEFAULT,
    }

    /**
     * Every field is nullable and starts as null, so GetSalesTaxParameter() with no arguments is a
     * valid instance, and fields stay var for setting after construction.
     */
    public data class GetSalesTaxParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var id: UUID? = null,
        var number: String? = null,
        var name: String? = null,
        var revision: kotlin.Int? = null,
        var sort: String? = null,
        var sortDirection: GetSalesTaxSortDirectionEnum? = null,
        /* Filters applied to the result list */
        var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * Get sales taxes
     * Response holding a page of sales taxes or the error page.
     */
    public data class GetSalesTaxResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageSalesTaxSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    public data class PostSalesTaxParameter(
        /* Write mode */
        var writeMode: PostSalesTaxWriteModeEnum? = null,
    )

    /**
     * Create sales taxes
     * Response holding the add-or-update results of the created sales taxes.
     */
    public data class PostSalesTaxResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

}
