/*
 * Serializable subscription content with a single updating flag, tagged MasterDataUpdate as its
 * polymorphic type name.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MasterDataUpdate")
data class MasterDataUpdate(val updating: Boolean) : SubscriptionContent
