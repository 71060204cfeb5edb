/*
 * Holds a file-list reply to a command, with optional paging counts and a second UUID, and it is
 * both a CommandResponse and an IFileListResponse; both UUIDs go through UUIDSerializer for
 * kotlinx serialization.
 */
package net.selsania.korona.update.serviceproxycommunication.service

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.FileInfo
import net.selsania.korona.update.interfaces.IFileListResponse
import net.selsania.korona.update.serializer.UUIDSerializer

/**
 * The paging fields and ccId default to null, so a reply can be built or decoded without them.
 */
@Serializable
data class FileListResponse(
    @Serializable(with = UUIDSerializer::class)
    override val commandId: UUID,
    override val fileList: List<FileInfo>,
    override val currentPage: Int? = null,
    override val resultsOfPage: Int? = null,
    override val totalPages: Int? = null,
    override val totalResults: Int? = null,
    @Serializable(with = UUIDSerializer::class)
    override val ccId: UUID? = null,
) : CommandResponse, IFileListResponse
