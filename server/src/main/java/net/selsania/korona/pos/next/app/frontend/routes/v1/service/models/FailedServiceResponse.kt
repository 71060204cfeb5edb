/*
 * Serializable failure payload holding a MessageKey cause and an optional debugMessage, null when
 * absent; SerialName keeps its serial name independent of the package.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.model.core.MessageKey

@Serializable
@SerialName("FailedServiceResponse")
data class FailedServiceResponse(
    val cause: MessageKey,
    val debugMessage: String? = null,
)
