/*
 * Defines the all-zero nil UUID and the UUID whose value is one.
 */
@file:JvmName("UUIDKt")

package net.selsania.korona.pos.next.core.utils

import java.util.UUID

val UUIDNIL: UUID = UUID.fromString("00000000-0000-0000-0000-000000000000")
val UUIDONE: UUID = UUID.fromString("00000000-0000-0000-0000-000000000001")
