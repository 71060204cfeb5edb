/*
 * Tag filter variant that selects by number, which is held as a String, not a numeric type.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MasterDataTagFilterNumber")
data class MasterDataTagFilterNumber(
    val number: String
): MasterDataTagFilter
