/*
 * Holds up to six optional parties involved in a product transfer and converts them to and from
 * the cloud.apiv3 model of the same name. The companion object does both directions field by
 * field: inbound, each party present in the input is built through Data.fromApiv3 with posNext;
 * outbound, each party present is turned back with its own toApiv3. A party that is null on one
 * side stays null on the other, so any subset of parties, including none, passes through
 * unchanged. The instance toApiv3 only forwards to the companion, so one mapping serves both call
 * styles.
 */
package net.selsania.korona.pos.next.core.data.models.product

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable

/**
 * Every property defaults to null, so serialized input that leaves out a party decodes with that
 * party set to null.
 */
@Serializable
data class ProductTransferInvolvedPartyInformation(
    val buyer: net.selsania.korona.pos.next.core.data.models.Data? = null,
    val deliveryAddress: net.selsania.korona.pos.next.core.data.models.Data? = null,
    val finalRecipient: net.selsania.korona.pos.next.core.data.models.Data? = null,
    val invoiceRecipient: net.selsania.korona.pos.next.core.data.models.Data? = null,
    val supplier: net.selsania.korona.pos.next.core.data.models.Data? = null,
    val transportServiceProvider: net.selsania.korona.pos.next.core.data.models.Data? = null
) : ToApiv3Convertable<cloud.apiv3.model.ProductTransferInvolvedPartyInformation> {

    companion object : Apiv3Converter<ProductTransferInvolvedPartyInformation, cloud.apiv3.model.ProductTransferInvolvedPartyInformation> {

        override fun fromApiv3(
            input: cloud.apiv3.model.ProductTransferInvolvedPartyInformation,
            posNext: PosNext,
            useFallback: Boolean
        ): ProductTransferInvolvedPartyInformation {
            // Parties are converted independently, so a missing buyer does not affect how the
            // supplier or any other party is mapped.
            return ProductTransferInvolvedPartyInformation(
                buyer = input.buyer?.let { buyer ->
                    net.selsania.korona.pos.next.core.data.models.Data.fromApiv3(buyer, posNext)
                },
                deliveryAddress = input.deliveryAddress?.let { deliveryAddress ->
                    net.selsania.korona.pos.next.core.data.models.Data.fromApiv3(deliveryAddress, posNext)
                },
                finalRecipient = input.finalRecipient?.let { finalRecipient ->
                    net.selsania.korona.pos.next.core.data.models.Data.fromApiv3(finalRecipient, posNext)
                },
                invoiceRecipient = input.invoiceRecipient?.let { invoiceRecipient ->
                    net.selsania.korona.pos.next.core.data.models.Data.fromApiv3(invoiceRecipient, posNext)
                },
                supplier = input.supplier?.let { supplier ->
                    net.selsania.korona.pos.next.core.data.models.Data.fromApiv3(supplier, posNext)
                },
                transportServiceProvider = input.transportServiceProvider?.let { transportServiceProvider ->
                    net.selsania.korona.pos.next.core.data.models.Data.fromApiv3(transportServiceProvider, posNext)
                }
            )
        }

        /**
         * Each field maps to the API field of the same name, and a null party stays null.
         */
        override fun toApiv3(input: ProductTransferInvolvedPartyInformation) =
            cloud.apiv3.model.ProductTransferInvolvedPartyInformation(
                buyer = input.buyer?.toApiv3(),
                deliveryAddress = input.deliveryAddress?.toApiv3(),
                finalRecipient = input.finalRecipient?.toApiv3(),
                invoiceRecipient = input.invoiceRecipient?.toApiv3(),
                supplier = input.supplier?.toApiv3(),
                transportServiceProvider = input.transportServiceProvider?.toApiv3()
            )
    }

    /**
     * Delegating here keeps the outbound mapping defined only in the companion object.
     */
    override fun toApiv3(): cloud.apiv3.model.ProductTransferInvolvedPartyInformation {
        return toApiv3(this)
    }
}
