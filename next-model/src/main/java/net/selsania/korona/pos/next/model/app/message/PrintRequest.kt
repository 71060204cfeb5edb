/*
 * Same single-image shape as PrintPreview, but serialized under the name PrintRequest.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("PrintRequest")
data class PrintRequest(
    val image: Image,
) : SubscriptionContent
