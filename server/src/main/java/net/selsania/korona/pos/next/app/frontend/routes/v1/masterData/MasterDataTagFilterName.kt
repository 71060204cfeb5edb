/*
 * Tag filter variant that selects by name, encoded under the serial name MasterDataTagFilterName.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MasterDataTagFilterName")
data class MasterDataTagFilterName(
    val name: String
): MasterDataTagFilter
