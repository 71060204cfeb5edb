/*
 * Describes an end-of-day statement as a tree of serializable data classes: a header with
 * identity, counters and check status, plus optional summaries grouped by account, cashier,
 * commodity group, customer group, payment method and tax. Decoding builds the nested classes from
 * the outside in, and every decimal value passes through KotlinBigDecimalSerializer rather than a
 * plain number type. Properties with a null default may be absent from the input. Those without a
 * default must be present, or kotlinx.serialization rejects the input when decoding.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * The properties without defaults (id, receiptCount, revision, successfullyChecked and zCount)
 * must appear in the input; finishTime and summaries may be missing and then stay null.
 */
@Serializable
@SerialName("EndOfDayStatement")
data class EndOfDayStatementSchema(
  val finishTime: Instant? = null,
  val id: UUID,
  val receiptCount: Long,
  val revision: Long,
  val successfullyChecked: Boolean,
  val summaries: Summaries? = null,
  val zCount: Long,
) {
  /**
   * Each list defaults to null rather than to an empty list, so a missing key decodes to null
   * while an empty array decodes to an empty list, and readers must handle both.
   */
  @Serializable
  @SerialName("Summaries")
  data class Summaries(
    val accounts: List<Accounts>? = null,
    val cashiers: List<Cashiers>? = null,
    val commodityGroups: List<CommodityGroups>? = null,
    val customerGroups: List<CustomerGroups>? = null,
    val payments: List<Payments>? = null,
    val taxes: List<Taxes>? = null,
  ) {
    /**
     * All three fields are optional; transactions goes through the same BigDecimal serializer as
     * amount, so it is held as a decimal, not an integer count.
     */
    @Serializable
    @SerialName("Accounts")
    data class Accounts(
      val account: IdentifierSchema? = null,
      @Serializable(with = KotlinBigDecimalSerializer::class)
      val amount: BigDecimal? = null,
      @Serializable(with = KotlinBigDecimalSerializer::class)
      val transactions: BigDecimal? = null,
    )

    /**
     * Groups per-cashier totals; each nested object, when present, pairs an optional amount with a
     * required count.
     */
    @Serializable
    @SerialName("Cashiers")
    data class Cashiers(
      val cancelledItems: CancelledItems? = null,
      val cancelledReceipts: CancelledReceipts? = null,
      val cashier: IdentifierSchema? = null,
      val receipts: Receipts? = null,
      val returns: Returns? = null,
      val voidedReceipts: VoidedReceipts? = null,
    ) {
      /**
       * count is required whenever this object appears, while amount may be absent and is then
       * left null; the same shape repeats in the four sibling classes below.
       */
      @Serializable
      @SerialName("CancelledItems")
      data class CancelledItems(
        @Serializable(with = KotlinBigDecimalSerializer::class)
        val amount: BigDecimal? = null,
        @Serializable(with = KotlinBigDecimalSerializer::class)
        val count: BigDecimal,
      )

      @Serializable
      @SerialName("CancelledReceipts")
      data class CancelledReceipts(
        @Serializable(with = KotlinBigDecimalSerializer::class)
        val amount: BigDecimal? = null,
        @Serializable(with = KotlinBigDecimalSerializer::class)
        val count: BigDecimal,
      )

      @Serializable
      @SerialName("Receipts")
      data class Receipts(
        @Serializable(with = KotlinBigDecimalSerializer::class)
        val amount: BigDecimal? = null,
        @Serializable(with = KotlinBigDecimalSerializer::class)
        val count: BigDecimal,
      )

      @Serializable
      @SerialName("Returns")
      data class Returns(
        @Serializable(with = KotlinBigDecimalSerializer::class)
        val amount: BigDecimal? = null,
        @Serializable(with = KotlinBigDecimalSerializer::class)
        val count: BigDecimal,
      )

      @Serializable
      @SerialName("VoidedReceipts")
      data class VoidedReceipts(
        @Serializable(with = KotlinBigDecimalSerializer::class)
        val amount: BigDecimal? = null,
        @Serializable(with = KotlinBigDecimalSerializer::class)
        val count: BigDecimal,
      )
    }

    /**
     * Fields mirror CustomerGroups one for one, but the two are distinct classes with distinct
     * serial names, so one cannot stand in for the other as a type.
     */
    @Serializable
    @SerialName("CommodityGroups")
    data class CommodityGroups(
      val commodityGroup: IdentifierSchema? = null,
      @Serializable(with = KotlinBigDecimalSerializer::class)
      val discountAmount: BigDecimal? = null,
      @Serializable(with = KotlinBigDecimalSerializer::class)
      val items: BigDecimal? = null,
      @Serializable(with = KotlinBigDecimalSerializer::class)
      val revenue: BigDecimal? = null,
    )

    @Serializable
    @SerialName("CustomerGroups")
    data class CustomerGroups(
      val customerGroup: IdentifierSchema? = null,
      @Serializable(with = KotlinBigDecimalSerializer::class)
      val discountAmount: BigDecimal? = null,
      @Serializable(with = KotlinBigDecimalSerializer::class)
      val items: BigDecimal? = null,
      @Serializable(with = KotlinBigDecimalSerializer::class)
      val revenue: BigDecimal? = null,
    )

    /**
     * Both amounts are optional and nothing here ties actualAmount to expectedAmount, so any
     * difference between them is left for the reader to compute.
     */
    @Serializable
    @SerialName("Payments")
    data class Payments(
      @Serializable(with = KotlinBigDecimalSerializer::class)
      val actualAmount: BigDecimal? = null,
      @Serializable(with = KotlinBigDecimalSerializer::class)
      val expectedAmount: BigDecimal? = null,
      val paymentMethod: IdentifierSchema? = null,
    )

    /**
     * netAmount and taxAmount are separate optional decimals reported against the salesTax
     * identifier.
     */
    @Serializable
    @SerialName("Taxes")
    data class Taxes(
      @Serializable(with = KotlinBigDecimalSerializer::class)
      val netAmount: BigDecimal? = null,
      val salesTax: IdentifierSchema? = null,
      @Serializable(with = KotlinBigDecimalSerializer::class)
      val taxAmount: BigDecimal? = null,
    )
  }
}
