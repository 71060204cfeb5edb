/*
 * Holds the application version string, serialized by kotlinx.serialization under the serial name
 * ApplicationInfo.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "ApplicationInfo")
public data class ApplicationInfoSchema(
  public val applicationVersion: String,
)
