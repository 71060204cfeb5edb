/*
 * Holds the application version as a kotlinx-serializable value whose serial name is fixed to
 * ApplicationInfo.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.info.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ApplicationInfo")
data class ApplicationInfo(
    val applicationVersion: String,
)
