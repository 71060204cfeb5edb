/*
 * Wraps an optional address and company identification into one serializable model and maps it to
 * and from the apiv3 Data model. Each nested value goes through its own type's converter, and a
 * missing part stays null instead of being built empty.
 */
package net.selsania.korona.pos.next.core.data.models

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable

@Serializable
data class Data(
    val address: AddressInformation? = null,
    val identification: CompanyIdentification? = null
    ) : ToApiv3Convertable<cloud.apiv3.model.Data> {
    companion object : Apiv3Converter<Data, cloud.apiv3.model.Data> {
        /**
         * Only posNext is passed on to the nested converters; useFallback is not read here.
         */
        override fun fromApiv3(input: cloud.apiv3.model.Data, posNext: PosNext, useFallback: Boolean): Data {
            return Data(
                address = input.address?.let { AddressInformation.fromApiv3(it, posNext) },
                identification = input.identification?.let { CompanyIdentification.fromApiv3(it, posNext) }
            )
        }
        override fun toApiv3(input: Data): cloud.apiv3.model.Data {
            return cloud.apiv3.model.Data(
                address = input.address?.toApiv3(),
                identification = input.identification?.toApiv3()
            )
        }
    }
    override fun toApiv3(): cloud.apiv3.model.Data {
        return toApiv3(this)
    }
}
