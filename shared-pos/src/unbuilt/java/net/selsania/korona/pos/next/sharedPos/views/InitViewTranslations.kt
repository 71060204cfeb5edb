/*
 * Bundles every user-facing string the init view needs into one immutable value that the caller
 * supplies.
 */
package net.selsania.korona.pos.next.sharedPos.views

import net.selsania.korona.pos.next.api.client.app.model.AuthResponseFailedSchema

/**
 * Failure causes map through a function, so each CauseEnum value can get its own message.
 */
data class InitViewTranslations(
    val authResponseFailedCause: (AuthResponseFailedSchema.CauseEnum) -> String,
    val cancel: String,
    val connect: String,
    val connectionError: String,
    val error: String,
    val establishingConnection: String,
    val gettingStarted: String,
    val noConnection: String,
    val noPosServerFound: String,
    val ok: String,
    val posSerialNumber: String,
    val posSerialNumberNotValid: String,
    val posServerIpAddress: String,
    val scanCode: String
)
