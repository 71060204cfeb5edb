/*
 * Holds one commodity group as read from or written to JSON with kotlinx.serialization, with every
 * property optional and null by default, so missing keys still decode. A parent group is kept as a
 * smaller nested type, not a full copy of this one.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The serial name here names the descriptor, not a JSON key; id uses the UUID library's default
 * serializer.
 */
@SerialName("CommodityGroup")
@Serializable
public data class CommodityGroupSchema(
  @SerialName("active")
  public val active: Boolean? = null,
  @SerialName("id")
  @Serializable(with = Serializer.Default::class)
  public val id: UUID? = null,
  @SerialName("key")
  public val key: String? = null,
  @SerialName("name")
  public val name: String? = null,
  @SerialName("number")
  public val number: String? = null,
  @SerialName("parentCommodityGroup")
  public val parentCommodityGroup: CommodityGroupSchema.ParentCommodityGroup? = null,
  @SerialName("revision")
  public val revision: Long? = null,
) {
  /**
   * Carries only id, name and number, so a parent holds no parent of its own.
   */
  @SerialName("ParentCommodityGroup")
  @Serializable
  public data class ParentCommodityGroup(
    @SerialName("id")
    @Serializable(with = Serializer.Default::class)
    public val id: UUID? = null,
    @SerialName("name")
    public val name: String? = null,
    @SerialName("number")
    public val number: String? = null,
  )
}
