package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * A missing "Results" key decodes to null rather than an empty list, so callers must handle both.
 */
@Serializable
@SerialName("MasterDataPageOrganizationalUnit")
data class MasterDataPageOrganizationalUnitSchema(

    @SerialName(value = "Results")
    val results: List<Results>? = null

) {
    /**
     * Name is the only field without a default, so one result lacking "Name" makes decoding of the
     * whole page fail.
     */
    @Serializable
    @SerialName("Results")
    data class Results(

        @SerialName(value = "CostCenter")
        val costCenter: CostCenter? = null,

        @SerialName(value = "EconomicZone")
        val economicZone: EconomicZone? = null,

        @SerialName(value = "Id")
        val id: UUID? = null,

        @SerialName(value = "Name")
        val name: String,

        @SerialName(value = "Number")
        val number: String? = null,

        ) {
        /**
         * Keys here are lowercase, unlike the PascalCase keys of Results, and every field may be
         * absent.
         */
        @Serializable
        @SerialName("CostCenter")
        data class CostCenter(

            @Serializable(with = Serializer.Default::class)
            @SerialName(value = "id")
            val id: UUID? = null,

            @SerialName(value = "name")
            val name: String? = null,

            @SerialName(value = "number")
            val number: String? = null
        )

        /**
         * Same lowercase keys and all-optional fields as CostCenter.
         */
        @Serializable
        @SerialName("EconomicZone")
        data class EconomicZone(

            @Serializable(with = Serializer.Default::class)
            @SerialName(value = "id")
            val id: UUID? = null,

            @SerialName(value = "name")
            val name: String? = null,

            @SerialName(value = "number")
            val number: String? = null
        )
    }

}
