/*
 * Sealed root of the tag filter variants; serialization tells them apart by each subtype's
 * SerialName.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Polymorphic
@Serializable
@SerialName("MasterDataTagFilter")
sealed interface MasterDataTagFilter
