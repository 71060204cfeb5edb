/*
 * Bundles the init view's display texts into one immutable value, so a caller has to supply every
 * label when constructing it.
 */
package net.selsania.korona.pos.next.sharedPos.views

import net.selsania.korona.pos.next.api.client.app.model.AuthResponseFailedSchema

/**
 * Failure causes are translated by a function rather than a fixed string, so each CauseEnum value
 * can get its own text.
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
    val scanCode: String,
    val clear: String,
    val close: String,
    val warning: String,
    val qrCode: String,
    val lock: String,
    val server: String
)
