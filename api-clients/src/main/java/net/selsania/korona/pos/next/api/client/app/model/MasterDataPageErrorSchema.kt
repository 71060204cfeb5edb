/*
 * Kotlinx-serializable model holding one error message; decoding fails if "message" is absent,
 * since it has no default.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MasterDataPageError")
data class MasterDataPageErrorSchema(
    @SerialName("message")
    val message: String,
)
