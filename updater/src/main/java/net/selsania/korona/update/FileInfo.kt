package net.selsania.korona.update

import java.time.Instant

import kotlinx.serialization.Serializable

import net.selsania.korona.update.enums.FileType
import net.selsania.korona.update.serializer.InstantSerializer

/**
 * Update file info
 */
@Serializable
data class FileInfo(
    val name: String,
    val fileExtension: String,
    val fullFileExtension: String,
    val path: String,
    val type: FileType?,
    val attributes: FileAttributes,
    val size: Long,
    val children: List<FileInfo>?,
    @Serializable(with = InstantSerializer::class)
    val lastModified: Instant
)
