/*
 * Groups the core and master data database settings and passes URL checks, backups and restores on
 * to the core and masterData entries; sourceMasterData takes no part in these calls.
 */
package net.selsania.korona.pos.next.core.utils

import com.sksamuel.hoplite.ConfigAlias

import java.nio.file.Path

/**
 * Represents the database configuration settings.
 */
@ConfigAlias("database")
data class Database(val core: Core = Core(), val sourceMasterData: SourceMasterData? = null, val masterData: MasterData = MasterData(), @ConfigDescription(description = "Create and use backup for the databases.") @ConfigAlias("with_backup") val withBackup: Boolean = false) {
    fun verifyUrls() {
        core.verifyUrl()
        masterData.verifyUrl()
    }

    fun saveBackups(folder: Path): Boolean {
        if (withBackup) {
            // The && short-circuits, so a failed core backup skips the master data backup.
            return core.saveBackup(folder) && masterData.saveBackup(folder)
        }
        return false
    }

    fun restoreBackups(folder: Path): Boolean {
        // Unlike saving, restoring runs whatever withBackup is set to.
        return core.restoreBackup(folder) && masterData.restoreBackup(folder)
    }
}
