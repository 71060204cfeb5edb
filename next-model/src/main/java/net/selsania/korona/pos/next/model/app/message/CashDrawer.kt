/*
 * Holds a cash drawer state as serializable subscription content, encoding the wrapped enum
 * through CashDrawerState's own serializer.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.EnumWrapper

@Serializable
@SerialName("CashDrawer")
data class CashDrawer(
    @Serializable(with = CashDrawerState.Serializer::class)
    val state: EnumWrapper<CashDrawerState>,
) : SubscriptionContent
