package net.selsania.korona.pos.next.posClient.components.posGrid

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import cafe.adriel.lyricist.LocalStrings
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.utils.syncMasterData
import net.selsania.korona.pos.next.shared.components.GridButton

/**
 * Draws the tab header above the POS grid. Before a layout exists it shows only a master-data sync
 * button. Afterwards it shows either the three section tabs or, inside a sub tab, a back button.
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


    // Without a layout the grid cannot be built, so only a sync is offered.
    if (layout == null) {
        Row {
            Text(text = "")
        }
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
            val offlineSyncLabel = LocalStrings.current.syncMasterData
            GridButton(offlineSyncLabel) {
                posUI.syncMasterData()
            }
        }
        // This empty row takes weight 2, so the sync button fills one third of the height left.
        Row(modifier = Modifier.fillMaxWidth().weight(2f)) {}
        return
    }

    //top bar with the current tab name
    Row {
        Text(text = currentTabName.value ?: "")
    }

    Row(modifier = Modifier.weight(1f)) {
        // A null sub tab means the top level. Each section button clears the sub tab before
        // switching, so a section always opens at its top.
        if (currentTabSub.value == null) {
            // Show section-1/2/3 tabs
            Column(modifier = Modifier.weight(1f)) {
                // Only the selected section gets the secondary color; null keeps the button's own
                // color.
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
                // Going back takes the first history entry as the new sub tab and removes it. With
                // an empty history the sub tab becomes null, which brings the section tabs back.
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
