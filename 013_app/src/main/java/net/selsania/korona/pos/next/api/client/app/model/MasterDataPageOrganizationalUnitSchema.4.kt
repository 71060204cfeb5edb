package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The private constructor and private results leave no public way to build or read this outside
 * decoding; a missing results key decodes to null.
 */
@Serializable
@SerialName(value = "MasterDataPageOrganizationalUnit")
public class MasterDataPageOrganizationalUnitSchema private constructor(
   private val results: Results? = null
) {
    @Serializable
    @SerialName(value = "Results")
    public class Results (
        private val address: Address? = null
    ) {
        /**
         * Every field defaults to null, so absent keys decode as null instead of failing.
         */
        @Serializable
        @SerialName(value = "Address")
        public data class Address(
            @SerialName(value = "addressLine1")
            val addressLine1: String? = null,
            @SerialName(value = "addressLine2")
            val addressLine2: String? = null,
            @SerialName(value = "city")
            val city: String? = null,
            @SerialName(value = "company")
            val company: String? = null,
            @SerialName(value = "country")
            val country: String? = null,
            @SerialName(value = "department")
            val department: String? = null,
            @SerialName(value = "state")
            val state: String? = null,
            @SerialName(value = "zipCode")
            val zipCode: String? = null
        )
    }
}
