package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCurrencySchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

class Master_dataApi {

    /**
     * This getter returns the same fixed label on every access.
     */
    val ConstName: String
        get() = "Korona Gen Master_data"

    //
    // get currency
    //

    enum class GetCurrencySortDirectionEnum {
        /**
         * The serial names match the constant names. Renaming a constant leaves the value sent on
         * the wire unchanged.
         */
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING
    }


    // A query parameter with default value can be overridden for a concrete call by
    // using the appropriate attribute of the method's parameter object.

    data class GetCurrencyParameter(
        /* Page parameter */
        var page: kotlin.Int? = null,
        /* Size parameter */
        var size: kotlin.Int? = null,
        var id: UUID? = null,
        var number: kotlin.String? = null,
        var name: kotlin.String? = null,
        var revision: kotlin.Int? = null,
        /* Optional field name to sort on */
        var sort: kotlin.String? = null,
        /* Optional sort direction */
        var sortDirection: GetCurrencySortDirectionEnum? = null,
        var filters: kotlin.collections.List<JsonFilterSchema>? = null)

    /**
     * Each status has its own body field, and both default to null. A status other than 200 or 400
     * therefore leaves both null, so callers should check httpStatus before reading a body.
     */
    data class GetCurrencyResponse(val httpStatus: HttpStatusCode,
                                   val headers: Map<String, List<String>>,
                                   val response200Body: MasterDataPageCurrencySchema? = null,
                                   val response400Body: MasterDataPageErrorSchema? = null)



    //
    // post currency
    //

    enum class PostCurrencyWriteModeEnum {
        @SerialName(value = "ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName(value = "ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName(value = "DEFAULT") DEFAULT
    }


    // A query parameter with default value can be overridden for a concrete call by
    // using the appropriate attribute of the method's parameter object.

    data class PostCurrencyParameter(
        /* The mode used for writing records. */
        var writeMode: PostCurrencyWriteModeEnum? = null)

    /**
     * Only a 200 body is modelled here. Any other status carries just the status and headers.
     */
    data class PostCurrencyResponse(val httpStatus: HttpStatusCode,
                                    val headers: Map<String, List<String>>,
                                    val response200Body: List<AddOrUpdateResultSchema>? = null)


}
