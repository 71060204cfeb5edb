/*
 * Saves and reloads a UUID-to-UUID map as "key#value" lines, creating the file and its parent
 * folders first if they are absent.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import java.nio.file.Path
import java.util.UUID

import kotlin.io.path.createDirectories
import kotlin.io.path.createFile
import kotlin.io.path.createParentDirectories
import kotlin.io.path.deleteIfExists
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.readLines
import kotlin.io.path.writeText

/**
 * Returns true only when it had to create the path; a path that already exists is left untouched.
 */
fun Path.ensureExistence(isFolder: Boolean = false): Boolean {
    if (!exists()) {
        if (isFolder) {
            if (!isDirectory()) deleteIfExists()
            createDirectories()
        } else {
            createParentDirectories()
            createFile()
        }
        return true
    }
    return false
}

fun Path.writeCoupledInfoToFile(coupledInfo: Map<UUID, UUID>) {
    ensureExistence()
    writeText(coupledInfo.entries.joinToString("\n") { "${it.key}#${it.value}" })
}

fun Path.readCoupledInfoFromFile(): Map<UUID, UUID>? {
    ensureExistence()
    return try {
        readLines()
            .mapNotNull { idPair ->
                try {
                    // A line without "#" throws and is skipped, parts after a second "#" are
                    // ignored, and for a repeated key the later line wins.
                    val (id, hash) = idPair.split("#")
                    UUID.fromString(id) to UUID.fromString(hash)
                } catch (t: Throwable) {
                    null
                }
            }
            .toMap()
    } catch (t: Throwable) {
        // A file that cannot be read gives null, not an empty map.
        null
    }
}
