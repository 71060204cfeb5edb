package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCashierRoleSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

/**
 * Holds the request and response types for the cashier role calls. Every parameter field defaults
 * to null, so an empty parameter object is valid. Both response bodies are nullable and default to
 * null, so check httpStatus before reading either one.
 */
public class Master_dataApi {
    public enum class GetCashierRoleSortDirectionEnum {
        /**
         * The serial names match the constant names exactly, so renaming a constant must keep its
         * serial name.
         */
        @SerialName(value = "ASCENDING")
        ASCENDING,
        @SerialName(value = "DESCENDING")
        DESCENDING,
    }

    /**
     * Parameters for getCashierRole
     *
     */
    public data class GetCashierRoleParameter (
        /* Page number */
        public var page: kotlin.Int? = null,
        /* Number of results on a page */
        public var size: kotlin.Int? = null,
        /* A primary key */
        public var id: UUID? = null,
        /* Cashier role number */
        public var number: kotlin.String? = null,
        /* Name of the cashier role */
        public var name: kotlin.String? = null,
        /* The revision number of the cashier roles */
        public var revision: kotlin.Int? = null,
        /* Sort by this field */
        public var sort: kotlin.String? = null,
        /* Sort order direction */
        public var sortDirection: GetCashierRoleSortDirectionEnum? = null,
        public var filters: kotlin.collections.List<JsonFilterSchema>? = null,
    )

    /**
     * Response from getCashierRole
     *
     */
    public data class GetCashierRoleResponse (
        /* HTTP response status */
        public val httpStatus: HttpStatusCode,
        /* Response Headers */
        public val headers: Map<String, List<String>>,
        /* Master data list of cashierroles */
        public val response200Body: MasterDataPageCashierRoleSchema? = null,
        /* Master data error response */
        public val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * DEFAULT is a value that is actually set, which is not the same as leaving writeMode null in
     * PostCashierRoleParameter.
     */
    public enum class PostCashierRoleWriteModeEnum {
        /**
         * Serial names are kept equal to the constant names.
         */
        @SerialName(value = "ADD_OR_REPLACE")
        ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE")
        ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT")
        DEFAULT,
    }

    /**
     * Parameters for postCashierRole
     *
     */
    public data class PostCashierRoleParameter (
        /* Write mode for the uploaded cashier roles */
        public var writeMode: PostCashierRoleWriteModeEnum? = null,
    )

    /**
     * Response from postCashierRole
     *
     */
    public data class PostCashierRoleResponse (
        /* HTTP response status */
        public val httpStatus: HttpStatusCode,
        /* Response Headers */
        public val headers: Map<String, List<String>>,
        /* List of entities that were added or updated */
        public val response200Body: kotlin.collections.List<AddOrUpdateResultSchema>? = null,
    )
}
