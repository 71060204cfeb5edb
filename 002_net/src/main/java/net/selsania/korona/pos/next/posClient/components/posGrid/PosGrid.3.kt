package net.selsania.korona.pos.next.posClient.components.posGrid

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.uuid.UUID
import kotlinx.uuid.generateUUID
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.PosLayout
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.gridpad.GridPad
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadCells

@Composable
fun ColumnScope.PosGrid(
    posUI: PosUI,
    pageEnum: PosLayout.PageEnum,
    pageTypeEnum: PageTypeEnum,
    nameCallback: (String) -> Unit,
    subGridCallback: (SubGridType?, UUID?) -> Unit,
    subGridId: UUID?
) {
    val posNextUrl = posUI.posNextBaseUrl.value
    val posConfiguration = posUI.posConfiguration.value

    val posLayout = posConfiguration?.posLayout
    if (posLayout == null) {
        // An empty row still takes a share of the column's height while no layout is configured.
        Row(Modifier.weight(10f)) {
        }
    } else {
        Row(Modifier.weight(12f)) {
            // A sub grid is looked up among the referenced pages, otherwise the page layout's tab is used
            val quickButtonLayout = (if (subGridId == null) {
                posLayout.pageLayouts.firstOrNull { it.page.knownValue == pageEnum }
                    ?.let { pageLayout ->
                        when (pageTypeEnum) {
                            PageTypeEnum.QUICK_BUTTON -> pageLayout.quickButtonLayout
                            PageTypeEnum.TAB_1 -> pageLayout.tabOne
                            PageTypeEnum.TAB_2 -> pageLayout.tabTwo
                            PageTypeEnum.TAB_3 -> pageLayout.tabThree
                        }
                    }
            } else {
                // With a subGridId set, pageEnum and pageTypeEnum are not consulted.
                posLayout.referencedPages.firstOrNull { subGridId == it.id }
            })
                ?: PosLayout.PosPage(
                    id = UUID.generateUUID(),
                    number = "",
                    name = "",
                    buttons = emptyList(),
                    size = EnumWrapper(
                        PosLayout.PosPage.SizeEnum.SMALL.name,
                        arrayOf(PosLayout.PosPage.SizeEnum.SMALL),
                        PosLayout.PosPage.SizeEnum::class
                    )
                )

            // Any size other than SMALL, MID or BIG, such as an sco page, throws instead of
            // rendering.
            val grid = when (quickButtonLayout.size.knownValue) {
                PosLayout.PosPage.SizeEnum.SMALL -> Grid(12, 1)
                PosLayout.PosPage.SizeEnum.WIDE -> Grid(12, 3)
                PosLayout.PosPage.SizeEnum.BIG -> Grid(9, 4)
                null -> TODO()
                else -> throw IllegalArgumentException("can not use sco page layout for pos")
            }

            // Keyed on the name, so the callback runs again only when the name changes; a null
            // name reports nothing, and the empty fallback page reports "".
            LaunchedEffect(quickButtonLayout.name) {
                quickButtonLayout.name?.let { name ->
                    nameCallback(name)
                }
            }
            Row(Modifier.fillMaxWidth().weight(grid.rows.toFloat())) {
                val gridPadCells = GridPadCells(grid.rows, grid.columns)
                GridPad(
                    gridPadCells,
                    Modifier.padding(0.dp),
                ) {
                    addQuickButtons(quickButtonLayout, posUI, subGridCallback, posNextUrl.orEmpty())
                }
            }
        }
    }
}
