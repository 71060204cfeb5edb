/*
 * Serializable record holding free and total amounts as Long values.
 */
package net.selsania.korona.update

import kotlinx.serialization.Serializable

@Serializable
data class AvailableResources (
  val free: Long,
  val total: Long
)
