/*
 * Sealed, polymorphically serialized marker for models that carry a resolved external system call.
 */
package net.selsania.korona.pos.next.core.data.models

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("WithExternalSystemCall")
@Polymorphic
sealed interface WithExternalSystemCall {
    val externalSystemCall: ExternalSystemCall
}
