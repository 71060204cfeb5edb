/*
 * Represents one additional receipt info entry, made of a text and a type reference, and converts
 * it to and from the apiv3 model and into the calculations model. The companion object does the
 * field mapping in both directions, and the instance's toApiv3 delegates to it. The calculations
 * conversion has no mapping of its own: it builds the apiv3 object first and then uses that
 * object's conversion.
 */
package net.selsania.korona.pos.next.core.data.models.additionalInfo

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.additionalinfo.toCalculations
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalReceiptInfo
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

@Serializable
data class AdditionalInfo(
    val text: String,
    val type: ModelReference,
) : ToApiv3Convertable<cloud.apiv3.model.AdditionalInfo>, ToCalculationsConvertable<AdditionalReceiptInfo> {
    override fun toApiv3(): cloud.apiv3.model.AdditionalInfo =
        Companion.toApiv3(this)

    override suspend fun toCalculations(posNext: PosNext): AdditionalReceiptInfo {
        // The calculations result therefore always matches whatever the apiv3 mapping in the
        // companion produces.
        return toApiv3().toCalculations()
    }

    companion object :
        Apiv3Converter<AdditionalInfo, cloud.apiv3.model.AdditionalInfo> {
        override fun fromApiv3(
            input: cloud.apiv3.model.AdditionalInfo,
            posNext: PosNext,
            useFallback: Boolean,
        ): AdditionalInfo {
            // A missing type is an error, a missing text falls back to an empty string
            val apiType = input.type ?: throw NextException(
                "No value was present for type ${cloud.apiv3.model.ModelReference::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )
            return AdditionalInfo(
                type = ModelReference.fromApiv3(
                    apiType,
                    posNext
                ),
                text = input.text ?: ""
            )
        }

        /**
         * The text is copied as is, so an apiv3 entry that came in with a null text goes back out
         * with an empty string, not null.
         */
        override fun toApiv3(input: AdditionalInfo): cloud.apiv3.model.AdditionalInfo {
            return cloud.apiv3.model.AdditionalInfo(
                text = input.text,
                type = input.type.toApiv3()
            )
        }
    }
}
