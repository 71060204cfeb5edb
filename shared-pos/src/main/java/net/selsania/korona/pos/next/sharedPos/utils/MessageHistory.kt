/*
 * Keeps a shared, Compose-observable list of recent messages, newest first; addToHistory stamps
 * each message with the current time and caps the list at ten.
 */
package net.selsania.korona.pos.next.sharedPos.utils

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import io.github.aakira.napier.Napier

import kotlinx.datetime.Clock

import net.selsania.korona.pos.next.model.app.message.Message

val messageHistory: SnapshotStateList<History> = mutableStateListOf<History>()

fun Message.addToHistory(processed: Boolean = true) {
    try {
        // keep at most 10 entries, newest first
        if (messageHistory.size == 10) {
            // Dropping the oldest entry before the insert holds the size at ten.
            messageHistory.removeAt(messageHistory.lastIndex)
        }
        messageHistory.add(
            0, History(
                Clock.System.now(),
                this,
                processed
            )
        )
    } catch (e: Exception) {
        // Exceptions from the list update are logged here, not rethrown to the caller.
        Napier.e("could not modify message history", e)
    }
}
