package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * The "results" key has no default, so decoding fails when it is absent; an empty array decodes to
 * an empty list.
 */
@Serializable
@SerialName(value = "MasterDataPageOrganizationalUnit")
class MasterDataPageOrganizationalUnitSchema(
    /**
     * results
     */
    @SerialName(value = "results")
    val results: kotlin.collections.List<Results>

) {

    /**
     * Under default Json settings all three keys are required. "name" must be a non-null string,
     * while "id" and "number" may be null but still have to appear.
     */
    @Serializable
    @SerialName(value = "Results")
    class Results(

        @SerialName(value = "id")
        val id: UUID?,

        @SerialName(value = "name")
        val name: String,

        @SerialName(value = "number")
        val number: String?

    ) {

        /**
         *
         *
         * Values: id,name,number
         */
        @Serializable
        @SerialName(value = "ParentOrganizationalUnit")
        data class ParentOrganizationalUnit(

            @SerialName(value = "id")
            val id: UUID? = null,

            @SerialName(value = "name")
            val name: String? = null,

            @SerialName(value = "number")
            val number: String? = null

        ) 

        /**
         *
         *
         * Values: id,name,number
         */
        @Serializable
        @SerialName(value = "PriceGroup")
        data class PriceGroup(

            @SerialName(value = "id")
            val id: UUID? = null,

            @SerialName(value = "name")
            val name: String? = null,

            @SerialName(value = "number")
            val number: String? = null

        ) 

    }

}
