package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Page of currency master data
 */
@Serializable
@SerialName(value = "MasterDataPageCurrency")
public data class MasterDataPageCurrencySchema(

  @SerialName(value = "currentPage")
  val currentPage: kotlin.Int,

  @SerialName(value = "pagesTotal")
  val pagesTotal: kotlin.Int,

  @SerialName(value = "results")
  val results: kotlin.collections.List<Results>,

  @SerialName(value = "resultsPage")
  val resultsPage: kotlin.Int,

  @SerialName(value = "resultsTotal")
  val resultsTotal: kotlin.Int,

) {

  /**
   * Master data of a currency
   *
   * @param active If true, this currency can be used.
   * @param centName Sub Unit Name of the Currency
   * @param decimalPlaces Number of decimal places (scale)
   * @param denominations Denominations of the currency
   * @param exchangeRates Currency-specific exchange rates
   * @param id Currency id
   * @param key Abbreviation of the Currency
   * @param maxPaymentInput Maximum allowed payment input
   * @param name Name of the Currency
   * @param number Currency number
   * @param revision Revision of the currency data
   * @param symbol Currency symbol
   * @param systemCurrency If true, this is the system currency.
   */
  @Serializable
  @SerialName(value = "Results")
  public data class Results(

    @SerialName(value = "active")
    val active: kotlin.Boolean? = null,

    @SerialName(value = "centName")
    val centName: kotlin.String? = null,

    @SerialName(value = "decimalPlaces")
    val decimalPlaces: kotlin.Int? = null,

    @SerialName(value = "denominations")
    val denominations: kotlin.collections.List<Denominations>? = null,

    @SerialName(value = "exchangeRates")
    val exchangeRates: kotlin.collections.List<ExchangeRates>? = null,

    @SerialName(value = "id")
    val id: kotlinx.uuid.UUID? = null,

    @SerialName(value = "key")
    val key: kotlin.String? = null,

    @Serializable(with = net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer::class)
    @SerialName(value = "maxPaymentInput")
    val maxPaymentInput: com.ionspin.kotlin.bignum.decimal.BigDecimal? = null,

    @SerialName(value = "name")
    val name: kotlin.String? = null,

    @SerialName(value = "number")
    val number: kotlin.String? = null,

    @SerialName(value = "revision")
    val revision: kotlin.Long? = null,

    @SerialName(value = "symbol")
    val symbol: kotlin.String? = null,

    @SerialName(value = "systemCurrency")
    val systemCurrency: kotlin.Boolean? = null,

  ) {

    /**
     * Denomination of the currency
     *
     * @param type Indicating whether this is referring to a coin or a banknote
     */
    @Serializable
    @SerialName(value = "Denominations")
    public data class Denominations(

      @SerialName(value = "type")
      val type: TypeEnum? = null,

      @Serializable(with = net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer::class)
      @SerialName(value = "value")
      val value: com.ionspin.kotlin.bignum.decimal.BigDecimal? = null,

    ) {

      /**
       * Indicating whether this is referring to a coin or a banknote
       *
       * Values: BANKNOTE,COIN
       */
      public enum class TypeEnum {
        /**
         * The wire text comes from each SerialName, not the constant name, so renaming BANKNOTE or
         * COIN in Kotlin leaves the JSON unchanged. Any other string in "type" makes decoding of
         * the whole page fail, unless the Json instance coerces unknown values, in which case type
         * becomes the null default. Since values travel as strings, reordering these entries does
         * not change what is sent or read.
         */
        @SerialName(value = "BANKNOTE") BANKNOTE,
        /**
         * Matching is exact and case-sensitive, so "coin" or "Coin" from the server would not map
         * to this entry. A new denomination kind needs its own entry here before such pages can be
         * read.
         */
        @SerialName(value = "COIN") COIN,
      }
    }

    /**
     * Exchange rates of a currency
     *
     * @param factor Currency-specific exchange rate factor
     * @param validFrom Valid from
     */
    @Serializable
    @SerialName(value = "ExchangeRates")
    public data class ExchangeRates(

      @Serializable(with = net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer::class)
      @SerialName(value = "factor")
      val factor: com.ionspin.kotlin.bignum.decimal.BigDecimal? = null,

      @SerialName(value = "validFrom")
      val validFrom: kotlinx.datetime.Instant? = null,

    )
  }
}
