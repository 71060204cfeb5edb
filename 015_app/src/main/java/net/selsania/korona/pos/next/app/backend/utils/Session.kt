package net.selsania.korona.pos.next.app.backend.utils

import io.ktor.server.application.ApplicationCall
import io.ktor.server.auth.principal

/**
 * Null when the call carries no PosSession principal.
 */
val ApplicationCall.posSession get() = principal<PosSession>()
