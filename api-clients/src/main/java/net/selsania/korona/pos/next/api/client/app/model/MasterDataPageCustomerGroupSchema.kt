/*
 * Decodes one page of customer group master data with kotlinx.serialization: paging counters wrap
 * a list of results, and each result may nest a price group.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The five paging fields have no defaults, so decoding fails if any of them is absent.
 */
@Serializable
@SerialName("MasterDataPageCustomerGroup")
public data class MasterDataPageCustomerGroupSchema(
  @SerialName("currentPage")
  val currentPage: Int,
  @SerialName("pagesTotal")
  val pagesTotal: Int,
  @SerialName("results")
  val results: List<Results>,
  @SerialName("resultsPage")
  val resultsPage: Int,
  @SerialName("resultsTotal")
  val resultsTotal: Int,
) {
  /**
   * Every field defaults to null, so an entry with missing keys still decodes.
   */
  @Serializable
  @SerialName("Results")
  public data class Results(
    @SerialName("active")
    val active: Boolean? = null,
    @SerialName("id")
    @Serializable(with = Serializer.Default::class)
    val id: UUID? = null,
    @SerialName("name")
    val name: String? = null,
    @SerialName("number")
    val number: String? = null,
    @SerialName("priceGroup")
    val priceGroup: PriceGroup? = null,
    @SerialName("revision")
    val revision: Long? = null,
  ) {
    /**
     * Holds only the price group's id, name and number, each nullable.
     */
    @Serializable
    @SerialName("PriceGroup")
    public data class PriceGroup(
      @SerialName("id")
      @Serializable(with = Serializer.Default::class)
      val id: UUID? = null,
      @SerialName("name")
      val name: String? = null,
      @SerialName("number")
      val number: String? = null,
    )
  }
}
