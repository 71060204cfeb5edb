/*
 * Serializable value holding the cloud base URL, account email and account UID.
 */
package net.selsania.korona.update

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.serializer.UUIDSerializer

/**
 * kotlinx.serialization has no built-in UUID serializer, so the UID field names UUIDSerializer
 * explicitly.
 */
@Serializable
data class PosProperties(
  val cloudBaseUrl: String,
  val cloudAccountEmail: String,
  @Serializable(with = UUIDSerializer::class)
  val cloudAccountUid: UUID
)
