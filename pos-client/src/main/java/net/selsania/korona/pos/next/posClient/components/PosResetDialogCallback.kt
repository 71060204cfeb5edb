/*
 * Declares a top-level function with an empty body, so calling it does nothing.
 */
package net.selsania.korona.pos.next.posClient.components

fun PosResetDialogCallback() {
}
