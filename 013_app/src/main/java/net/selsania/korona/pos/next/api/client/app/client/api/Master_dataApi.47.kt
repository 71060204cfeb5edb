package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCashierVerificationRequirementSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

class Master_dataApi() {

    /**
     * Parameters of the request that reads CashierVerificationRequirements.
     * @property page Requested page number of the result.  (optional)
     * @property size Requested amount of verification requirements per page.  (optional)
     * @property id Filters by the &#x60;id&#x60; property of the verification requirement.  (optional)
     * @property number Filters by the &#x60;number&#x60; property.  (optional)
     * @property name Filters by the &#x60;name&#x60; property.  (optional)
     * @property revision Filters by the &#x60;revision&#x60; property.  (optional)
     * @property sort Properties on which the result is sorted.  (optional)
     * @property sortDirection Direction used to sort the result set.  (optional)
     * @property filters Filters that should be applied to the result.  (optional)
     */
    data class GetCashierVerificationRequirementParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var id: UUID? = null,
        var number: kotlin.String? = null,
        var name: kotlin.String? = null,
        var revision: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var sortDirection: GetCashierVerificationRequirementSortDirectionEnum? = null,
        var filters: List<JsonFilterSchema>? = null,
    )

    /**
     * Both bodies default to null and nothing here ties either one to a status code, so check
     * httpStatus before reading a body; a response with neither body set is also representable.
     */
    data class GetCashierVerificationRequirementResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageCashierVerificationRequirementSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    )

    /**
     * Parameters of the request that adds or updates CashierVerificationRequirements.
     * @property writeMode The write mode that should be used.  (optional)
     */
    data class PostCashierVerificationRequirementParameter(
        var writeMode: PostCashierVerificationRequirementWriteModeEnum? = null,
    )

    /**
     * Only a 200 body is modelled, so for any other status the body stays null and only httpStatus
     * and headers carry information.
     */
    data class PostCashierVerificationRequirementResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

    /**
     * Values: ASCENDING,DESCENDING
     */
    enum class GetCashierVerificationRequirementSortDirectionEnum {
        /**
         * The serialized names match the constant names, so the wire value comes from SerialName,
         * not from the Kotlin identifier.
         */
        @SerialName(value = "ASCENDING")
        ASCENDING,

        @SerialName(value = "DESCENDING")
        DESCENDING,
    }

    /**
     * Values: ADD_OR_REPLACE,ADD_OR_UPDATE,DEFAULT
     */
    enum class PostCashierVerificationRequirementWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE")
        ADD_OR_REPLACE,

        @SerialName(value = "ADD_OR_UPDATE")
        ADD_OR_UPDATE,

        /**
         * DEFAULT is a value of its own, serialized as "DEFAULT", and is distinct from leaving
         * writeMode null.
         */
        @SerialName(value = "DEFAULT")
        DEFAULT,
    }
}
