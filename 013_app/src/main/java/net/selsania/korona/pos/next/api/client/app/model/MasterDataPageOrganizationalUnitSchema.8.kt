package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Descriptors and polymorphic type tags use this serial name, not the Schema-suffixed class name.
 */
@Serializable
@SerialName("MasterDataPageOrganizationalUnit")
class MasterDataPageOrganizationalUnitSchema {
    @Serializable
    @SerialName("Results")
    class Results {
        // Identification data of an organizational unit (GLN and tax details).
        @Serializable
        @SerialName("Identification")
        data class Identification(
            @SerialName("gln")
            val gln: String? = null,
            @SerialName("taxId")
            val taxId: String? = null,
            @SerialName("taxNumber")
            val taxNumber: String? = null,
        )
        /**
         * Defaults to null, so input without this field still decodes.
         */
        private val identification: Identification? = null
    }
}
