package net.selsania.korona.pos.next.app.backend.utils

import io.ktor.server.application.ApplicationCall
import io.ktor.server.auth.principal

/**
 * Null when the call carries no PosSession principal.
 */
fun ApplicationCall.posSession() = principal<PosSession>()

/**
 * The same as [ApplicationCall.posSession], in the form some routes call it.
 */
@JvmName("posSessionOf")
fun posSession(call: ApplicationCall) = call.posSession()
