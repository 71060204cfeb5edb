/*
 * Label strings PosSelectDialog reads for its button, title, icon and pinned row.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

data class PosSelectDialogTranslations(
    val pointOfSale: String,
    val ok: String,
    val name: String,
    val thisPos: String,
)
