/*
 * Turns one POS page layout into grid pad items, each drawn as a GridButton whose click passes the
 * button's function sequence, the UI and the sub-grid callback to handle.
 */
package net.selsania.korona.pos.next.posClient.components.posGrid

import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.MediaImage
import net.selsania.korona.pos.next.model.app.message.MediaUrl
import net.selsania.korona.pos.next.model.app.message.PosLayout
import net.selsania.korona.pos.next.model.app.message.PosLayout.PosPageButton.SizeEnum
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.posGrid.utils.handle
import net.selsania.korona.pos.next.shared.components.GridButton
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadScope

// Places every button of the page into the grid pad, spanning rows/columns by its size.
internal fun GridPadScope.addQuickButtons(
    quickButtonLayout: PosLayout.PosPage,
    posUI: PosUI,
    subGridCallback: (SubGridType?, UUID?) -> Unit,
    posNextUrl: String,
) {
    // Each button becomes one item at the row and column stored in the layout, added in the
    // layout's list order.
    quickButtonLayout.buttons.forEach { button ->
        item(
            row = button.row,
            column = button.column,
            rowSpan = when (button.size.knownValue ?: throw NotImplementedError()) {
                // The first number in the size name is the column count and the second is the row
                // count, so TWO_BY_ONE gives rowSpan 1 and columnSpan 2. An unknown size throws
                // NotImplementedError.
                SizeEnum.ONE_BY_ONE -> 1
                SizeEnum.TWO_BY_ONE -> 1
                SizeEnum.ONE_BY_TWO -> 2
                SizeEnum.TWO_BY_TWO -> 2
            },
            columnSpan = when (button.size.knownValue ?: throw NotImplementedError()) {
                SizeEnum.ONE_BY_ONE -> 1
                SizeEnum.TWO_BY_ONE -> 2
                SizeEnum.ONE_BY_TWO -> 1
                SizeEnum.TWO_BY_TWO -> 2
            }
        ) {
            // Text and background colours both come from the same colour value, and an unknown
            // colour throws NotImplementedError when this content runs.
            GridButton(
                text = button.name,
                color = (button.color.knownValue ?: throw NotImplementedError()).toColor(),
                backGroundColor = (button.color.knownValue ?: throw NotImplementedError()).toBackgroundColor(),
                imageUrl = button.media?.let {
                    // For a MediaImage with posNextUrl X and image id 7, the address is
                    // X/pos-next/v1/master-data/image/7/static. A MediaUrl is used as it is, and a
                    // button without media gets a null image.
                    when (it) {
                        is MediaImage -> "$posNextUrl/pos-next/v1/master-data/image/${it.image.id}/static"
                        is MediaUrl -> it.url
                    }
                },
                onClick = {
                    button.functionSequence.handle(posUI, subGridCallback)
                }
            )
        }
    }
}
