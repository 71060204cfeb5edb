/*
 * Serializable description of one downloadable file, with an unzip flag and checksum string.
 */
package net.selsania.korona.update

import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.update.serializer.UUIDSerializer

@Serializable
data class DownloadInfo(
  @Serializable(with = UUIDSerializer::class) val fileId: UUID,
  val unzip: Boolean,
  val checksum: String
)
