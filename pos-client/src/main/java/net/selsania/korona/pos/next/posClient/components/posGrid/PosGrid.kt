/*
 * Renders the POS button grid and the header rows above it. The two PosGridTabs overloads draw
 * that header. One moves through quick-key sub pages using a history list. The other switches
 * between three tabs and shows a back button while a sub page is open. PosGrid picks the page to
 * show, sizes a GridPad from the page size, reports the page name through nameCallback and fills
 * the pad with buttons. All navigation state lives in MutableState holders owned by the caller.
 * The back buttons read the previous sub id from the front of the history list. Two colour helpers
 * map a button colour to its text colour and its container colour.
 */
package net.selsania.korona.pos.next.posClient.components.posGrid

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.MenuOpen
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.lyricist.LocalStrings
import kotlinx.uuid.UUID
import kotlinx.uuid.generateUUID
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.PosLayout
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.utils.syncMasterData
import net.selsania.korona.pos.next.shared.components.ErrorCard
import net.selsania.korona.pos.next.shared.components.GridButton
import net.selsania.korona.pos.next.shared.components.gridpad.GridPad
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadCells
import net.selsania.korona.pos.next.shared.theme.customColorScheme

// Header of the POS grid: an error card when no button layout is configured,
// otherwise the quick-key name with back and menu buttons.
@Composable
fun ColumnScope.PosGridTabs(posUI: PosUI, quickKeyName: MutableState<String>, quickKeySub: MutableState<UUID?>, quickKeySubHistory: MutableState<MutableList<UUID>>
) {
    // Both a missing configuration and a configuration without a layout lead to the error branch.
    val posLayout = posUI.posConfiguration.value?.posLayout
    if(posLayout == null){
        // A blank title row stays in place, so the error card sits below a first row just as the
        // grid header does when a layout exists.
        Row {
          Text("")
        }
        Row(modifier = Modifier.fillMaxWidth().weight(3f), horizontalArrangement = Arrangement.Center) {
            ErrorCard(LocalStrings.current.noButtonConfiguration)
        }
    }else{
        Row {
            Text(quickKeyName.value ?: "")

        }
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            Column(modifier = Modifier.weight(1f)) {
                // remember is keyed on the state holders, not their values, so the lambda is
                // rebuilt only if the caller passes new holders; it reads the current values when
                // clicked.
                GridButton("", icon = Icons.AutoMirrored.Filled.ArrowBack, onClick = remember(quickKeySub, quickKeySubHistory) {
                    {
                        // Back takes the front of the history as the current sub page. For
                        // example, history [B, A] with current C becomes current B with history
                        // [A]. With an empty history, firstOrNull gives null, which returns to the
                        // top-level page, and removeFirstOrNull does nothing.
                        quickKeySub.value = quickKeySubHistory.value.firstOrNull()
                        // The list is changed in place, so the history MutableState is not
                        // assigned and does not trigger recomposition itself; the assignment to
                        // quickKeySub does.
                        quickKeySubHistory.value.removeFirstOrNull()
                    }
                })
            }
            Column(modifier = Modifier.weight(1f)) {
                GridButton("", icon = Icons.AutoMirrored.Filled.MenuOpen, onClick = remember(quickKeySubHistory, quickKeySub) {
                    {
                        // The menu button jumps straight to the top level: it replaces the history
                        // with a new empty list and clears the sub page.
                        quickKeySubHistory.value = mutableListOf()
                        quickKeySub.value = null
                    }
                })
            }
        }
    }
}

/**
 * Tabbed header for the grid. With a layout it shows the tab name and either the three tab buttons
 * or a back button. Without a layout it offers a master-data sync instead.
 */
@Composable
fun ColumnScope.PosGridTabs(
    posUI: PosUI,
    currentTab: MutableState<Tab>,
    currentTabName: MutableState<String>,
    currentTabSub: MutableState<UUID?>,
    currentTabSubHistory: MutableState<MutableList<UUID>>,
) {
    //config
    val posConfiguration by posUI.posConfiguration
    val layout = posConfiguration?.posLayout


    if (layout == null) {
        Row {
            Text(text = "")
        }
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Without a layout the header offers a sync of master data instead of an error card.
            val offlineSyncLabel = LocalStrings.current.syncMasterData
            GridButton(offlineSyncLabel) {
                posUI.syncMasterData()
            }
        }
        // The empty row takes weight 2 against the sync button's weight 1, so the button gets a
        // third of the remaining height.
        Row(modifier = Modifier.fillMaxWidth().weight(2f)) {}
        // The early return skips the tab header, which needs a layout.
        return
    }

    //top bar with the current tab name
    Row {
        Text(text = currentTabName.value ?: "")
    }

    Row(modifier = Modifier.weight(1f)) {
        // Tab buttons appear only at the top level. While a sub page is open, only the back button
        // is shown, so leaving a sub page means going back step by step.
        if (currentTabSub.value == null) {
            // Show section-1/2/3 tabs
            Column(modifier = Modifier.weight(1f)) {
                // Choosing a tab clears the sub page but leaves the history list as it is. The
                // selected tab is drawn in the secondary colour and the others in
                // primaryContainer.
                GridButton(
                    text = "1",
                    onClick = {
                        currentTabSub.value = null
                        currentTab.value = Tab.ONE
                    },
                    fontSize = 18.sp,
                    backGroundColor = if (currentTab.value == Tab.ONE) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primaryContainer
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                GridButton(
                    text = "2",
                    onClick = {
                        currentTabSub.value = null
                        currentTab.value = Tab.TWO
                    },
                    fontSize = 18.sp,
                    backGroundColor = if (currentTab.value == Tab.TWO) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primaryContainer,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                GridButton(
                    text = "3",
                    onClick = {
                        currentTabSub.value = null
                        currentTab.value = Tab.THREE
                    },
                    fontSize = 18.sp,
                    backGroundColor = if (currentTab.value == Tab.THREE) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primaryContainer,
                )
            }
        } else {
            // Show back to section-x button
            Column(modifier = Modifier.weight(1f)) {
                // This uses the same pop-from-front logic as the quick-key back button: with an
                // empty history, the sub page becomes null and the tab buttons reappear.
                GridButton(
                    text = "",
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    onClick = {
                        currentTabSub.value = currentTabSubHistory.value.firstOrNull()
                        currentTabSubHistory.value.removeFirstOrNull()
                    },
                )
            }
        }
    }
}

@Composable
fun ColumnScope.PosGrid(
    posUI: PosUI,
    pageEnum: PosLayout.PageEnum,
    pageTypeEnum: PageTypeEnum,
    nameCallback: (String) -> Unit,
    subGridCallback: (SubGridType?, UUID?) -> Unit,
    subGridId: UUID?
) {
    // A null base URL is passed on as an empty string to addQuickButtons.
    val posNextUrl = posUI.posNextBaseUrl.value
    val posConfiguration = posUI.posConfiguration.value

    val posLayout = posConfiguration?.posLayout
    // Without a layout an empty row holds the space, with weight 10 instead of 12.
    if (posLayout == null) {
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

            // The page size sets the grid dimensions. A known size other than SMALL, WIDE or BIG
            // throws, so such a page cannot be shown here.
            val grid = when (quickButtonLayout.size.knownValue) {
                PosLayout.PosPage.SizeEnum.SMALL -> Grid(12, 1)
                PosLayout.PosPage.SizeEnum.WIDE -> Grid(12, 3)
                PosLayout.PosPage.SizeEnum.BIG -> Grid(9, 4)
                null -> TODO()
                else -> throw IllegalArgumentException("can not use sco page layout for pos")
            }

            // Keyed on the name, the effect runs on first composition and again whenever the shown
            // page's name changes. A null name reports nothing.
            LaunchedEffect(quickButtonLayout.name) {
                quickButtonLayout.name?.let { name ->
                    nameCallback(name)
                }
            }
            Row(Modifier.fillMaxWidth().weight(grid.rows.toFloat())) {
                // The cell grid is built from the chosen dimensions, and addQuickButtons places
                // the page's buttons into it.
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

// Grid colour helpers: map a button colour enum to the on-container colour and to the
// container colour of the matching theme colour group.

@Composable
internal fun PosLayout.PosPageButton.ColorEnum.toColor(): Color {
    // NONE uses the Material onPrimaryContainer colour; every other value uses the
    // onColorContainer of its group in the custom scheme, the text colour meant for that group's
    // container.
    val color = when(this)
    {
        PosLayout.PosPageButton.ColorEnum.BLUE -> customColorScheme.current.value.blue.onColorContainer
        PosLayout.PosPageButton.ColorEnum.CYAN -> customColorScheme.current.value.cyan.onColorContainer
        PosLayout.PosPageButton.ColorEnum.GREEN -> customColorScheme.current.value.green.onColorContainer
        PosLayout.PosPageButton.ColorEnum.MAGENTA -> customColorScheme.current.value.magenta.onColorContainer
        PosLayout.PosPageButton.ColorEnum.NONE -> MaterialTheme.colorScheme.onPrimaryContainer
        PosLayout.PosPageButton.ColorEnum.ORANGE -> customColorScheme.current.value.orange.onColorContainer
        PosLayout.PosPageButton.ColorEnum.RED -> customColorScheme.current.value.red.onColorContainer
        PosLayout.PosPageButton.ColorEnum.YELLOW -> customColorScheme.current.value.yellow.onColorContainer
    }

    return color
}

@Composable
internal fun PosLayout.PosPageButton.ColorEnum.toBackgroundColor(): Color {
    // This is the counterpart of toColor: for the same enum value it returns the container colour
    // of the same group, so the two together give a readable text and background pair.
    val color = when(this)
    {
        PosLayout.PosPageButton.ColorEnum.BLUE -> customColorScheme.current.value.blue.colorContainer
        PosLayout.PosPageButton.ColorEnum.CYAN -> customColorScheme.current.value.cyan.colorContainer
        PosLayout.PosPageButton.ColorEnum.GREEN -> customColorScheme.current.value.green.colorContainer
        PosLayout.PosPageButton.ColorEnum.MAGENTA -> customColorScheme.current.value.magenta.colorContainer
        PosLayout.PosPageButton.ColorEnum.NONE -> MaterialTheme.colorScheme.primaryContainer
        PosLayout.PosPageButton.ColorEnum.ORANGE -> customColorScheme.current.value.orange.colorContainer
        PosLayout.PosPageButton.ColorEnum.RED -> customColorScheme.current.value.red.colorContainer
        PosLayout.PosPageButton.ColorEnum.YELLOW -> customColorScheme.current.value.yellow.colorContainer
    }

    return color
}
