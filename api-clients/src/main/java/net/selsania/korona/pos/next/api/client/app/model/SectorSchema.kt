/*
 * Data model of a sector, including its revenue accounts per economic zone and its indexed sales
 * taxes, read and written with kotlinx.serialization. Every property is nullable and defaults to
 * null, so fields missing from the input decode as null rather than failing.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The serial name sets the descriptor name, not the property keys in the encoded form.
 */
@Serializable
@SerialName("Sector")
data class SectorSchema(
  val active: Boolean? = null,
  @Serializable(with = Serializer.Default::class)
  val id: UUID? = null,
  val name: String? = null,
  val number: String? = null,
  val revenueAccounts: List<RevenueAccounts>? = null,
  val revision: Long? = null,
  val salesTaxes: List<SalesTaxes>? = null
) {
  /**
   * Each entry pairs one economic zone with one revenue account.
   */
  @Serializable
  @SerialName("RevenueAccounts")
  data class RevenueAccounts(
    val economicZone: EconomicZone? = null,
    val revenueAccount: RevenueAccount? = null
  ) {
    @Serializable
    @SerialName("EconomicZone")
    data class EconomicZone(
      @Serializable(with = Serializer.Default::class)
      val id: UUID? = null,
      val name: String? = null,
      val number: String? = null
    )

    @Serializable
    @SerialName("RevenueAccount")
    data class RevenueAccount(
      @Serializable(with = Serializer.Default::class)
      val id: UUID? = null,
      val name: String? = null,
      val number: String? = null
    )
  }

  /**
   * Each entry pairs an index number with one sales tax.
   */
  @Serializable
  @SerialName("SalesTaxes")
  data class SalesTaxes(
    val index: Int? = null,
    val salesTax: SalesTax? = null
  ) {

    /**
     * A sales tax is referenced only by id, name and number.
     */
    @Serializable
    @SerialName("SalesTax")
    data class SalesTax(
      @Serializable(with = Serializer.Default::class)
      val id: UUID? = null,
      val name: String? = null,
      val number: String? = null
    )
  }
}
