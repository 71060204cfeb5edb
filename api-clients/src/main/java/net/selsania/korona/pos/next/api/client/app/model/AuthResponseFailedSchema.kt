/*
 * Models a failed authentication reply holding one cause from a fixed enum, serialized under the
 * serial name AuthResponseFailed.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "AuthResponseFailed")
public data class AuthResponseFailedSchema(
  public val cause: CauseEnum,
) {
  /**
   * Each constant carries an explicit serial name equal to its Kotlin name, so renaming a constant
   * keeps its wire value.
   */
  public enum class CauseEnum {
    @SerialName(value = "ALREADY_COUPLED")
    ALREADY_COUPLED,
    @SerialName(value = "COUPLING_FAILED")
    COUPLING_FAILED,
    @SerialName(value = "COUPLING_RATE_LIMIT")
    COUPLING_RATE_LIMIT,
    @SerialName(value = "NOT_ACTIVE")
    NOT_ACTIVE,
    @SerialName(value = "NOT_FOUND")
    NOT_FOUND,
    @SerialName(value = "WRONG_POS_TYPE")
    WRONG_POS_TYPE,
  }
}
