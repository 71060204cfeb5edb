/*
 * Bundles user-facing error texts: fixed strings for known failures, plus functions that map
 * server message keys and authentication failure causes to text.
 */
package net.selsania.korona.pos.next.posClient.translations

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.api.client.app.model.AuthResponseFailedSchema
import net.selsania.korona.pos.next.model.core.MessageKey

data class ErrorMessages(
    val posNoLongerConfigured: String,
    val connectionError: String,
    val posSerialNumberNotValid: String,
    val serverMessageKey: (EnumWrapper<MessageKey>) -> String,
    val authResponseFailedCause: (AuthResponseFailedSchema.CauseEnum) -> String,
    val portAlreadyInUse: String,
    val noUnicodeCharacter: String,
    val apiV3BaseUrlWrongPrefix: String,
)
