/*
 * Opens the application connection through the given factory and returns it.
 */
package net.selsania.korona.pos.payment.device

import net.selsania.korona.pos.zvt.io.ApplicationConnection

suspend fun connect(builder: ApplicationConnection.Factory): ApplicationConnection {
    return builder.connect()
}
