package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This serial name, not the Kotlin class name, identifies the type.
 */
@SerialName("MasterDataPageOrganizationalUnit")
@Serializable
class MasterDataPageOrganizationalUnitSchema {

    @SerialName("Results")
    @Serializable
    class Results {
        /**
         * Null default lets a result without this key still decode; private fields are still
         * serialized.
         */
        @SerialName("address")
        private val address: Address? = null

        @SerialName("identification")
        private val identification: Identification? = null
    }

}
