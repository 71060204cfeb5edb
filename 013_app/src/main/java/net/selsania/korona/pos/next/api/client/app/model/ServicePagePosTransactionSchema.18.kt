package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * A class-level SerialName only names the serial descriptor. JSON keys come from the property
 * annotations, such as "Results".
 */
@SerialName("ServicePagePosTransaction")
@Serializable
data class ServicePagePosTransactionSchema(

  @SerialName("Results")
  val results: List<Results>? = null

) {

  /**
   * Each list defaults to null, so an absent key yields null rather than an empty list.
   */
  @SerialName("Results")
  @Serializable
  data class Results(

    @SerialName("Sales")
    val sales: List<Sales>? = null

  ) {

    @SerialName("Sales")
    @Serializable
    data class Sales(

      @SerialName("AdditionalSales")
      val additionalSales: List<AdditionalSales>? = null

    ) {

      @SerialName("AdditionalSales")
      @Serializable
      data class AdditionalSales(

        @SerialName("Discounts")
        val discounts: List<Discounts>? = null,

      ) {

        /**
         * receiptDiscount and value have no defaults, so a discount entry lacking either key fails
         * decoding; the other fields fall back to null.
         */
        @SerialName("Discounts")
        @Serializable
        data class Discounts(

          @SerialName("label")
          val label: String? = null,

          @SerialName("level")
          val level: Int? = null,

          @SerialName("promotion")
          val promotion: IdentifierSchema? = null,

          @SerialName("receiptDiscount")
          val receiptDiscount: Boolean,

          @Serializable(KotlinBigDecimalSerializer::class)
          @SerialName("value")
          val value: BigDecimal

        )

        /**
         * All five amounts are required here; only taxPayments may be absent.
         */
        @SerialName("Total")
        @Serializable
        data class Total(

          @Serializable(KotlinBigDecimalSerializer::class)
          @SerialName("base")
          val base: BigDecimal,

          @Serializable(KotlinBigDecimalSerializer::class)
          @SerialName("discount")
          val discount: BigDecimal,

          @Serializable(KotlinBigDecimalSerializer::class)
          @SerialName("gross")
          val gross: BigDecimal,

          @Serializable(KotlinBigDecimalSerializer::class)
          @SerialName("net")
          val net: BigDecimal,

          @Serializable(KotlinBigDecimalSerializer::class)
          @SerialName("tax")
          val tax: BigDecimal,

          @SerialName("taxPayments")
          val taxPayments: List<TaxPayments>? = null

        )

      }

    }

  }

}
