/*
 * Serializable error body holding one message; its SerialName is the type name used in polymorphic
 * JSON.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MasterDataPageError")
data class MasterDataPageError(
    val message: String
)
