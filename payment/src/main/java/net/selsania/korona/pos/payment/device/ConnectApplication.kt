/*
 * Suspends while the given factory connects, then returns the resulting application connection.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.io.ApplicationConnection

suspend fun connectApplication(builder: ApplicationConnection.Factory): ApplicationConnection {
    return builder.connect()
}
