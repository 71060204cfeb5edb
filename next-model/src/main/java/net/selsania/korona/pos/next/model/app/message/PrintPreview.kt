/*
 * Subscription content holding a single image, serialized under the name PrintPreview.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("PrintPreview")
data class PrintPreview(
    val image: Image,
) : SubscriptionContent
