/*
 * Models an add-or-update result for kotlinx.serialization: an action and a status enum alongside
 * an optional id, number, revision, link and message.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * Every property is nullable and defaults to null, so a payload that omits a key still decodes,
 * leaving that field null.
 */
@Serializable
@SerialName(value = "AddOrUpdateResult")
public data class AddOrUpdateResultSchema(
  @SerialName(value = "action")
  public val action: ActionEnum? = null,
  @SerialName(value = "href")
  public val href: String? = null,
  @SerialName(value = "id")
  public val id: UUID? = null,
  @SerialName(value = "message")
  public val message: String? = null,
  @SerialName(value = "number")
  public val number: String? = null,
  @SerialName(value = "revision")
  public val revision: Long? = null,
  @SerialName(value = "status")
  public val status: StatusEnum? = null,
) {
  /**
   * Each constant decodes only from its exact upper-case JSON string.
   */
  public enum class ActionEnum {
    @SerialName(value = "ADDED")
    ADDED,
    @SerialName(value = "DELETED")
    DELETED,
    @SerialName(value = "NONE")
    NONE,
    @SerialName(value = "QUEUED")
    QUEUED,
    @SerialName(value = "UPDATED")
    UPDATED,
  }

  /**
   * Only the two outcomes ERROR and OK are defined.
   */
  public enum class StatusEnum {
    @SerialName(value = "ERROR")
    ERROR,
    @SerialName(value = "OK")
    OK,
  }
}
