package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * These types are identified by their serial names, not their Kotlin class names.
 */
@Serializable
@SerialName("MasterDataPageOrganizationalUnit")
class MasterDataPageOrganizationalUnitSchema {
    @Serializable
    @SerialName("Results")
    class Results {
        /**
         * Every field defaults to null, so bank details missing any key still decode.
         */
        @Serializable
        @SerialName("BankInformation")
        data class BankInformation(
            val accountNumber: String? = null,
            val bank: String? = null,
            val bankNumber: String? = null,
            val bic: String? = null,
            val iban: String? = null,
        )

    }

}
