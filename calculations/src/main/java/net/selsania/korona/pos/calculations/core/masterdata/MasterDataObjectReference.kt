package net.selsania.korona.pos.calculations.core.masterdata

import java.util.UUID

/** Property access to the reference's id, name and number where only the interface type is known. */
val MasterDataObjectReference<*>.id: UUID get() = id()

val MasterDataObjectReference<*>.name: String get() = name()

val MasterDataObjectReference<*>.number: String get() = number()
