/*
 * Holds a confirmation's title and message plus a list of ClientSendable actions, serializable
 * with kotlinx.serialization.
 */
package net.selsania.korona.pos.next.scoClient.utils

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.model.app.message.ClientSendable

@Serializable
data class AttendantConfirmation(
    val title: String,
    val message: String,
    val onCompleteActions: List<ClientSendable>,
)
