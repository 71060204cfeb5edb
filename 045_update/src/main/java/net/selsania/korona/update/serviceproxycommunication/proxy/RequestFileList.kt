package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.enums.SortBy
import net.selsania.korona.update.enums.SortDirection
import net.selsania.korona.update.interfaces.IRequestFileList
import net.selsania.korona.update.serializer.UUIDSerializer
import net.selsania.korona.update.serviceproxycommunication.service.FileListResponse

/**
 * Java UUIDs need UUIDSerializer because kotlinx.serialization has no built-in one; the
 * null-defaulted fields may be absent when decoding, and the reply is typed as FileListResponse.
 */
@Serializable
data class RequestFileList(@Serializable(with = UUIDSerializer::class) override val commandId: UUID,
                      val folder: String, val depth: Int, val page: Int?=null, val pageSize: Int?=null, // Pagination
                      @Serializable(with = UUIDSerializer::class) override val ccId: UUID?=null,
                      val fileFilterRegex: String? = null, val sortDirection: SortDirection? = null, val sortBy: SortBy?=null):
    Command, IRequestFileList, ExpectedResponse<FileListResponse>
