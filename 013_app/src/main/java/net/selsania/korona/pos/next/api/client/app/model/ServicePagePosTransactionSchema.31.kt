package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapper
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapperSerializer
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

@Serializable
@SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema {
    /**
     * Every field defaults to null, so a response that omits signature, state or total still
     * decodes.
     */
    @SerialName("Results")
    @Serializable
    class Results(
        val signature: Signature? = null,
        val state: StateEnum? = null,
        val total: Total? = null
    ) {
        /** state; enum: BOOKING,PAYMENT **/
        enum class StateEnum {
            /**
             * Only these exact names decode; any other "state" string fails decoding instead of
             * becoming null.
             */
            @SerialName(value = "BOOKING") BOOKING,
            @SerialName(value = "PAYMENT") PAYMENT,
        }

        /**
         * date and image have no default, so a signature missing either one fails decoding; only
         * transcription may be absent.
         */
        @Serializable
        @SerialName("Signature")
        data class Signature(
            @SerialName("date") val date: Instant,
            @SerialName("image") val image: Image,
            @SerialName("transcription") val transcription: String? = null
        ) {

            @Serializable
            @SerialName("Image")
            data class Image(
                @Serializable(with = ByteArrayWrapperSerializer::class)
                @SerialName("data") val data: ByteArrayWrapper,
                @SerialName("type") val type: TypeEnum
            ) {

                enum class TypeEnum {
                    @SerialName(value = "JPG") JPG,
                    @SerialName(value = "PNG") PNG,
                }
            }
        }

        /**
         * All four fields are required. Amounts are BigDecimal, read through
         * KotlinBigDecimalSerializer, so they keep decimal precision.
         */
        @Serializable
        @SerialName("Total")
        data class Total(
            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName("gross") val gross: BigDecimal,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName("net") val net: BigDecimal,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName("tax") val tax: BigDecimal,
            @SerialName("taxPayments") val taxPayments: List<TaxPayments>,
        )
    }

}
