/*
 * Holds a postal address as eight optional strings and maps it to and from the apiv3
 * AddressInformation model. The instance toApiv3 and the companion's toApiv3 build the same apiv3
 * object field by field, one from this and one from a passed instance, while fromApiv3 copies the
 * apiv3 fields back. Each field is copied unchanged, so nulls carry over in both directions.
 */
package net.selsania.korona.pos.next.core.data.models

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable

/**
 * Every field defaults to null, so kotlinx.serialization can decode input that omits any of them.
 */
@Serializable
data class AddressInformation(
    val addressLine1: String? = null,
    val addressLine2: String? = null,
    val city: String? = null,
    val company: String? = null,
    val country: String? = null,
    val department: String? = null,
    val state: String? = null,
    val zipCode: String? = null,
): ToApiv3Convertable<cloud.apiv3.model.AddressInformation> {
    override fun toApiv3(): cloud.apiv3.model.AddressInformation {
        return cloud.apiv3.model.AddressInformation(
            addressLine1 = this.addressLine1,
            addressLine2 = this.addressLine2,
            city = this.city,
            company = this.company,
            country = this.country,
            department = this.department,
            state = this.state,
            zipCode = this.zipCode,
        )
    }

    companion object : net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter<AddressInformation, cloud.apiv3.model.AddressInformation> {
        /**
         * Neither posNext nor useFallback is read here, so the result depends only on input.
         */
        override fun fromApiv3(
            input: cloud.apiv3.model.AddressInformation,
            posNext: PosNext,
            useFallback: Boolean
        ): AddressInformation {
            return AddressInformation(
                addressLine1 = input.addressLine1,
                city = input.city,
                country = input.country,
                zipCode = input.zipCode,
                state = input.state,
                company = input.company,
                department = input.department,
                addressLine2 = input.addressLine2,
            )
        }

        /**
         * Gives the same result as input.toApiv3(), for callers that hold the converter rather
         * than an instance.
         */
        override fun toApiv3(input: AddressInformation): cloud.apiv3.model.AddressInformation {
            return cloud.apiv3.model.AddressInformation(
                addressLine1 = input.addressLine1,
                city = input.city,
                country = input.country,
                zipCode = input.zipCode,
                state = input.state,
                company =input.company,
                department =input.department,
                addressLine2 = input.addressLine2
            )
        }

    }
}
