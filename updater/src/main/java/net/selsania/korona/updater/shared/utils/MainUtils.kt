/*
 * Small helpers for logging a file's SHA-256 digest, turning a nullable string into a Path, and
 * comparing dotted version strings part by part.
 */
package net.selsania.korona.updater.shared.utils

import java.io.File
import java.nio.file.Paths
import org.apache.commons.codec.digest.DigestUtils

fun printChecksumOf(file: File) = file.inputStream().use { stream ->
    val cs = DigestUtils.sha256Hex(stream)
    LOG.info("SHA256 checksum ($cs) of actual file: ${file.absolutePath}")
}

fun String?.asPathOrNull() = if (this != null) Paths.get(this) else null

fun String.compareVersionTo(other: String): Int {
    if (this.equals(other, ignoreCase = false)) return 0

    // Only the part before the first '-' is split on dots, and non-numeric parts count as 0, so
    // "1.x.3" becomes [1, 0, 3].
    val thisVersionsList = this.substringBefore('-').split('.').map { it.trim().toIntOrNull() ?: 0 }
    val otherVersionsList = other.substringBefore('-').split('.').map { it.trim().toIntOrNull() ?: 0 }

    // versions without a pre-release suffix are treated as having an empty one
    val thisPreReleaseString = this.substringAfter('-', "")
    val otherPreReleaseString = other.substringAfter('-', "")
    // Differing suffixes return 1 in either direction, before any number is compared.
    if (!thisPreReleaseString.equals(otherPreReleaseString)) return 1

    // Missing parts default to 0, so "1.2" and "1.2.0" compare equal, and parts beyond the third
    // are ignored.
    val majorVersionComp = (thisVersionsList.getOrElse(0){ 0 }).compareTo(otherVersionsList.getOrElse(0) { 0 })
    val minorVersionComp = (thisVersionsList.getOrElse(1){ 0 }).compareTo(otherVersionsList.getOrElse(1) { 0 })
    val patchVersionComp = (thisVersionsList.getOrElse(2){ 0 }).compareTo(otherVersionsList.getOrElse(2) { 0 })

    return if (majorVersionComp == 0) {
        if (minorVersionComp == 0) {
            if (patchVersionComp == 0) 0 else patchVersionComp
        } else minorVersionComp
    } else majorVersionComp
}
