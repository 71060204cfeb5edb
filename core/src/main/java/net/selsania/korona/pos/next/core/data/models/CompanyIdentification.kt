/*
 * Holds a company's GLN and tax ID as a serializable model and copies both fields unchanged to and
 * from the generated apiv3 CompanyIdentification. The instance toApiv3 delegates to the companion,
 * so both entry points give the same result.
 */
package net.selsania.korona.pos.next.core.data.models

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable

@Serializable
data class CompanyIdentification(

    val gln: String? = null,
    val taxId: String? = null,

    ) : ToApiv3Convertable<cloud.apiv3.model.CompanyIdentification> {

    companion object : Apiv3Converter<CompanyIdentification, cloud.apiv3.model.CompanyIdentification> {
        /**
         * Neither posNext nor useFallback is used here; a null gln or taxId stays null.
         */
        override fun fromApiv3(input: cloud.apiv3.model.CompanyIdentification, posNext: PosNext, useFallback: Boolean): CompanyIdentification {
            return CompanyIdentification(
                gln = input.gln,
                taxId = input.taxId
            )
        }

        override fun toApiv3(input: CompanyIdentification): cloud.apiv3.model.CompanyIdentification {
            return cloud.apiv3.model.CompanyIdentification(
                gln = input.gln,
                taxId = input.taxId
            )
        }
    }

    override fun toApiv3(): cloud.apiv3.model.CompanyIdentification {
        return toApiv3(this)
    }
}
