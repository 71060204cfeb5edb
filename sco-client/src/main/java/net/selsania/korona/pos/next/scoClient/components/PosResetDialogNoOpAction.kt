/*
 * A function object that does nothing when invoked, for any () -> Unit parameter.
 */
package net.selsania.korona.pos.next.scoClient.components

class PosResetDialogNoOpAction : () -> Unit {
    override fun invoke() {
        // Intentionally does nothing.
    }
}
