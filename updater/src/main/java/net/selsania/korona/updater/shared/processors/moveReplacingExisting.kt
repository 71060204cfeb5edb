package net.selsania.korona.updater.shared.processors

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

/**
 * Moves the file to the given path, replacing an existing file there.
 */
internal suspend fun moveReplacingExisting(targetFilePath: Path, moveToPath: Path): Path {
    // An existing file at moveToPath is overwritten instead of raising FileAlreadyExistsException.
    return Files.move(targetFilePath, moveToPath, StandardCopyOption.REPLACE_EXISTING)
}
