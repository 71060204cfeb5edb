package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/*
 * Transaction data model with its nested result, sales, sale, discount and total types.
 */
@Serializable
@SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema(
) {

  @Serializable
  @SerialName("Results")
  class Results(
  ) {

    @Serializable
    @SerialName("Sales")
    class Sales(
    ) {
      /**
       * An absent discounts list decodes to null, not to an empty list, so callers must handle
       * both cases.
       */
      @Serializable
      @SerialName("Sale")
      class Sale(
        @SerialName("discounts")
        val discounts: List<Discounts>? = null,
      ) {
        /**
         * receiptDiscount and value have no defaults, so a discount missing either one fails to
         * decode. The other fields may be absent and then become null.
         */
        @Serializable
        @SerialName("Discounts")
        data class Discounts(
            @SerialName("label")
            val label: String? = null,

            @SerialName("level")
            val level: Int? = null,

            @SerialName("promotion")
            val promotion: IdentifierSchema? = null,

            @SerialName("receiptDiscount")
            val receiptDiscount: Boolean,

            // Decimal amount, serialized with a custom serializer
            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName("value")
            val value: BigDecimal,



        )

        /**
         * All five amounts are required, and a missing one fails decoding. An absent taxPayments
         * becomes null rather than an empty list.
         */
        @Serializable
        @SerialName("Total")
        data class Total(
            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName("base")
            val base: BigDecimal,


            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName("discount")
            val discount: BigDecimal,

            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName("gross")
            val gross: BigDecimal,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName("net")
            val net: BigDecimal,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName("tax")
            val tax: BigDecimal,
            @SerialName("taxPayments")
            val taxPayments: List<TaxPayments>? = null,
        )
      }


    }
  }

}
