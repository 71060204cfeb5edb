package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Holds no fields and only groups the nested schemas.
 */
@Serializable
@SerialName(value = "ServicePagePosTransaction")
class ServicePagePosTransactionSchema {
    /**
     * The state key is required, so decoding fails when it is absent.
     */
    @Serializable
    @SerialName(value = "Results")
    class Results (

        @SerialName(value = "state") @Required private val state: StateEnum

    ) {
        /**
         * Both keys must be present in the input even though either may be null; a missing key
         * fails decoding.
         */
        @Serializable
        @SerialName(value = "Customer")
        class Customer (

            @SerialName(value = "address") @Required private val address: Address?,
            @SerialName(value = "company") @Required private val company: String?,

        ) {
            /**
             * Every key is optional here, so an absent field decodes as null.
             */
            @Serializable
            @SerialName(value = "Address")
            data class Address (

                @SerialName(value = "addressLine1") val addressLine1: String? = null,
                @SerialName(value = "addressLine2") val addressLine2: String? = null,
                @SerialName(value = "city") val city: String? = null,
                @SerialName(value = "company") val company: String? = null,
                @SerialName(value = "country") val country: String? = null,
                @SerialName(value = "department") val department: String? = null,
                @SerialName(value = "state") val state: String? = null,
                @SerialName(value = "zipCode") val zipCode: String? = null

            )

            @Suppress("EnumEntryName")
            enum class GenderEnum {
                @SerialName(value = "FEMALE") FEMALE,
                @SerialName(value = "MALE") MALE
            }
        }
    }
}
