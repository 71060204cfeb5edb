/*
 * Reports a command's CommandProcessingState, with optional progress, message and the UUIDs of
 * follow-ups that were canceled.
 */
package net.selsania.korona.update.interfaces

import java.util.UUID
import net.selsania.korona.update.Progress
import net.selsania.korona.update.enums.CommandProcessingState

interface IProgressUpdate {
    val state: CommandProcessingState
    val progress: Progress?
    val message: String?
    val canceledFollowUps: List<UUID>?
}
