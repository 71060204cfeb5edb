package net.selsania.korona.update.serviceproxycommunication.service

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.FileInfo
import net.selsania.korona.update.interfaces.IFileListResponse
import net.selsania.korona.update.serializer.UUIDSerializer

/**
 * Paging fields and ccId default to null, so input may omit them; java.util.UUID needs
 * UUIDSerializer.
 */
@Serializable
data class FileListResponse(
    @Serializable(with = UUIDSerializer::class)
    override val commandId: UUID,
    val fileList: List<FileInfo>,
    val currentPage: Int? = null,
    val resultsOfPage: Int? = null,
    val totalPages: Int? = null,
    val totalResults: Int? = null,
    @Serializable(with = UUIDSerializer::class)
    override val ccId: UUID? = null,
) : CommandResponse, IFileListResponse
