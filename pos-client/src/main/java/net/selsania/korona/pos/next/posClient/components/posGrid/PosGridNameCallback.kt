/*
 * Hands the name of a given layout page to a caller-supplied callback, once per call.
 */
package net.selsania.korona.pos.next.posClient.components.posGrid

import net.selsania.korona.pos.next.model.app.message.PosLayout

suspend fun runNameCallback(nameCallback: (String)->Unit, quickButtonLayout: PosLayout.PosPage) {
    nameCallback(quickButtonLayout.name)
}
