package net.selsania.korona.updater.shared.processors

import java.nio.file.Files
import java.nio.file.Path

/**
 * Moves the file to the given path without replacing an existing file.
 */
internal suspend fun moveFile(targetFilePath: Path, moveToPath: Path): Path {
    // Throws FileAlreadyExistsException if moveToPath already exists; nothing is overwritten.
    return Files.move(targetFilePath, moveToPath)
}
