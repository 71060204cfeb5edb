/*
 * A serializable command carrying a folder, a depth and optional paging, filtering and sorting
 * settings for a file listing, typed to expect a FileListResponse in return.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.enums.SortBy
import net.selsania.korona.update.enums.SortDirection
import net.selsania.korona.update.interfaces.IRequestFileList
import net.selsania.korona.update.serializer.UUIDSerializer
import net.selsania.korona.update.serviceproxycommunication.service.FileListResponse

/**
 * Only commandId, folder and depth must be given, since every later field defaults to null. Both
 * UUID fields use UUIDSerializer because kotlinx.serialization has no built-in serializer for
 * java.util.UUID.
 */
@Serializable
data class RequestFileList(@Serializable(with = UUIDSerializer::class) override val commandId: UUID,
                      override val folder: String, override val depth: Int, override val page: Int?=null, override val pageSize: Int?=null, // Pagination
                      @Serializable(with = UUIDSerializer::class) override val ccId: UUID?=null,
                      override val fileFilterRegex: String? = null, override val sortDirection: SortDirection? = null, override val sortBy: SortBy?=null):
    Command, IRequestFileList, ExpectedResponse<FileListResponse>
