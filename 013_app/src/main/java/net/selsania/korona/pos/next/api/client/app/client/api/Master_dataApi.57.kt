package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPagePaymentMethodSchema

public class Master_dataApi {

    
    public enum class GetPaymentMethodSortDirectionEnum {
        /**
         * Serialization uses these SerialName strings, not the constant names, so renaming a
         * constant keeps its wire value while editing a string changes it.
         */
        @SerialName("ASCENDING")
        ASCENDING,
        @SerialName("DESCENDING")
        DESCENDING,
    }
    

    
    public enum class PostPaymentMethodWriteModeEnum {
        @SerialName("ADD_OR_REPLACE")
        ADD_OR_REPLACE,
        @SerialName("ADD_OR_UPDATE")
        ADD_OR_UPDATE,
        @SerialName("DEFAULT")
        DEFAULT,
    }
    

    /**
     * As a data class with var fields, equals and hashCode follow mutable state, so mutating an
     * instance held in a set or used as a map key breaks lookup.
     */
    public data class GetPaymentMethodParameter(
        public var page: kotlin.Int? = null,
        public var size: kotlin.Int? = null,
        public var id: kotlinx.uuid.UUID? = null,
        public var number: kotlin.String? = null,
        public var name: kotlin.String? = null,
        public var revision: kotlin.Int? = null,
        public var sort: kotlin.String? = null,
        public var sortDirection: GetPaymentMethodSortDirectionEnum? = null,
        public var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * Both bodies default to null and nothing here ties either to httpStatus, so check the status
     * before reading one.
     */
    public data class GetPaymentMethodResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPagePaymentMethodSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    public data class PostPaymentMethodParameter(
        public var writeMode: PostPaymentMethodWriteModeEnum? = null,
    )

    public data class PostPaymentMethodResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

}
