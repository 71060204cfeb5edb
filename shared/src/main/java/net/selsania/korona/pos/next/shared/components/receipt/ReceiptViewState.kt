/*
 * Names the two modes a receipt view can take: print preview or editing.
 */
package net.selsania.korona.pos.next.shared.components.receipt

enum class ReceiptViewState {
    PRINT_PREVIEW,
    EDIT
}
