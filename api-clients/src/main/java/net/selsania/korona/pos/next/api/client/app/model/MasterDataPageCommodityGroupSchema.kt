package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * A page of commodity groups.
 *
 * @param currentPage The number of the current page
 * @param pagesTotal The total number of pages available
 * @param results A list of commodity groups
 * @param resultsPage The number of results on the current page
 * @param resultsTotal The number of all results
 */
@Serializable
@SerialName(value = "MasterDataPageCommodityGroup")
data class MasterDataPageCommodityGroupSchema(
  val currentPage: Int,
  val pagesTotal: Int,
  val results: List<Results>,
  val resultsPage: Int,
  val resultsTotal: Int
) {

  /**
   * One commodity group on this page. Every field defaults to null, so a key absent from the
   * payload decodes as null instead of failing; id goes through the UUID serializer.
   */
  @Serializable
  @SerialName(value = "Results")
  data class Results(
    val active: Boolean? = null,
    @Serializable(with = Serializer.Default::class)
    val id: UUID? = null,
    val key: String? = null,
    val name: String? = null,
    val number: String? = null,
    val parentCommodityGroup: ParentCommodityGroup? = null,
    val revision: Long? = null
  ) {

    /**
     * Reference to the parent group carrying only id, name and number; missing keys likewise
     * decode as null.
     */
    @Serializable
    @SerialName(value = "ParentCommodityGroup")
    data class ParentCommodityGroup(
      @Serializable(with = Serializer.Default::class)
      val id: UUID? = null,
      val name: String? = null,
      val number: String? = null
    )
  }

}
