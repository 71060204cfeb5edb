package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageOrganizationalUnitSchema

// Request parameter and response holder types for the organizational unit endpoints.
class Master_dataApi {

    /**
     * Every field is optional and defaults to null, so an empty instance sets no page, filter or
     * sort.
     */
    data class GetOrganizationalUnitParameter(
        /* Used to specify the page you want to request, note that the first page starts with 0, and then the second with 1 and so forth. */

        var page: kotlin.Int? = null,
        /* Define the page size you want to receive. Example 10.Only 10 results are delivered */

        var size: kotlin.Int? = null,
        /* Filter by uuid. Example: 508248d4-8cd4-4acd-ba20-97ec55c42fef */

        var id: kotlinx.uuid.UUID? = null,
        /* Filter by Hierarchy level. Example: 5 for Shop Level */

        var number: kotlin.String? = null,
        /* Filter by organizational unit name. Example: test */

        var name: kotlin.String? = null,
        /* Filter by revision. Example: 1 */

        var revision: kotlin.Int? = null,
        /* Define the fields which you want to sort, seperated by `,`. Example: number,abbreviation */

        var sort: kotlin.String? = null,
        /* Define the field sort direction, singular or all. Example ASC */

        var sortDirection: GetOrganizationalUnitSortDirectionEnum? = null,
        /* defines complex filters */

        var filters: kotlin.collections.List<JsonFilterSchema>? = null,
    )

    /**
     * Both bodies default to null, so check httpStatus before reading either one. Headers map each
     * name to all of its values.
     */
    data class GetOrganizationalUnitResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: MasterDataPageOrganizationalUnitSchema? = null,
        val response400Body: MasterDataPageErrorSchema? = null,
    ) {

    }

    data class PostOrganizationalUnitParameter(
        /* Defines the exact write behaviour the same number and parent are used to identify units between source target */

        var writeMode: PostOrganizationalUnitWriteModeEnum? = null,
    )

    /**
     * Only a 200 body is modelled here, so for any other status response200Body stays null.
     */
    data class PostOrganizationalUnitResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: kotlin.collections.List<AddOrUpdateResultSchema>? = null,
    ) {

    }

    @Suppress("ENUM_CLASS_IN_EXTERNAL_DECLARATION_WARNING")
    enum class GetOrganizationalUnitSortDirectionEnum {

        /**
         * The SerialName fixes the wire value, so renaming a constant does not change what is
         * serialized.
         */
        @SerialName("ASCENDING") ASCENDING,
        @SerialName("DESCENDING") DESCENDING,
    }

    @Suppress("ENUM_CLASS_IN_EXTERNAL_DECLARATION_WARNING")
    enum class PostOrganizationalUnitWriteModeEnum {

        /**
         * Each SerialName matches its constant, so the serialized text equals the constant name.
         */
        @SerialName("ADD_OR_REPLACE") ADD_OR_REPLACE,
        @SerialName("ADD_OR_UPDATE") ADD_OR_UPDATE,
        @SerialName("DEFAULT") DEFAULT,
    }
}
