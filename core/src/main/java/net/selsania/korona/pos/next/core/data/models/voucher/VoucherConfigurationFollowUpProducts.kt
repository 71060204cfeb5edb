/*
 * Converts a follow-up product entry of a voucher configuration between the local serializable
 * model and the cloud.apiv3 model, in both directions. The instance toApiv3 delegates to the
 * companion converter. Going the other way, the converter hands posNext to
 * ModelReference.fromApiv3 for each reference that is present.
 */
package net.selsania.korona.pos.next.core.data.models.voucher

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable

@Serializable
data class VoucherConfigurationFollowUpProducts(
    val priceTransfer: Boolean,
    val product: ModelReference? = null,
    val tag: ModelReference? = null
) : ToApiv3Convertable<cloud.apiv3.model.VoucherConfigurationFollowUpProducts> {
    override fun toApiv3(): cloud.apiv3.model.VoucherConfigurationFollowUpProducts {
        return VoucherConfigurationFollowUpProducts.toApiv3(this)
    }

    companion object : Apiv3Converter<VoucherConfigurationFollowUpProducts, cloud.apiv3.model.VoucherConfigurationFollowUpProducts> {
        override fun fromApiv3(
            input: cloud.apiv3.model.VoucherConfigurationFollowUpProducts,
            posNext: PosNext,
            useFallback: Boolean
        ): VoucherConfigurationFollowUpProducts {
            return VoucherConfigurationFollowUpProducts(
                priceTransfer = input.priceTransfer == true,
                product = input.product?.let { ModelReference.fromApiv3(it, posNext) },
                tag = input.tag?.let { ModelReference.fromApiv3(it, posNext) },
            )
        }

        /**
         * References that are null locally are sent as null, so absent product or tag references
         * stay absent after a round trip.
         */
        override fun toApiv3(input: VoucherConfigurationFollowUpProducts): cloud.apiv3.model.VoucherConfigurationFollowUpProducts {
            return cloud.apiv3.model.VoucherConfigurationFollowUpProducts(
                priceTransfer = input.priceTransfer,
                product = input.product?.toApiv3(),
                tag = input.tag?.toApiv3(),
            )
        }
    }
}
