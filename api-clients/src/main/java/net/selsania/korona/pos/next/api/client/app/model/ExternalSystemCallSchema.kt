/*
 * Defines a kotlinx.serialization model for an external system call record, with every property
 * nullable and defaulting to null so payloads lacking a key still decode. Each @SerialName pins
 * the wire key, so renaming a Kotlin property leaves the serialized format unchanged.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * The class-level serial name ExternalSystemCall, not the Kotlin class name, identifies this type
 * in its serial descriptor.
 */
@Serializable
@SerialName("ExternalSystemCall")
@Suppress("unused")
data class ExternalSystemCallSchema(
  @SerialName("active")
  val active: Boolean? = null,
  @SerialName("connectTimeoutMillis")
  val connectTimeoutMillis: Int? = null,
  @SerialName("customerDisplayUrl")
  val customerDisplayUrl: String? = null,
  @SerialName("deactivated")
  val deactivated: Boolean? = null,
  @SerialName("displayUrl")
  val displayUrl: String? = null,
  @SerialName("displayUrlPost")
  val displayUrlPost: Boolean? = null,
  @SerialName("id")
  val id: UUID? = null,
  @SerialName("login")
  val login: String? = null,
  @SerialName("name")
  val name: String? = null,
  @SerialName("number")
  val number: String? = null,
  @SerialName("password")
  val password: String? = null,
  @SerialName("requestTimeoutMillis")
  val requestTimeoutMillis: Int? = null,
  @SerialName("revision")
  val revision: Long? = null,
  @SerialName("systemUrl")
  val systemUrl: String? = null,
)
