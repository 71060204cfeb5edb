/*
 * Declares a download command: a file UUID, target, checksum string, three flags and follow-up
 * commands.
 */
package net.selsania.korona.update.interfaces

import java.util.UUID

interface IDownloadCommand : WithFollowUp {
    val fileId: UUID
    val target: String
    val unzip: Boolean
    val checksum: String
    val overwrite: Boolean
    val makeExecutable: Boolean?
}
