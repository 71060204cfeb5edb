package net.selsania.korona.pos.next.posClient.components.posGrid

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.MenuOpen
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import cafe.adriel.lyricist.LocalStrings
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.ErrorCard
import net.selsania.korona.pos.next.shared.components.GridButton

// Header of the POS grid: an error card when no button layout is configured,
// otherwise the quick-key name with back and menu buttons.
@Composable
fun ColumnScope.PosGridTabs(posUI: PosUI, quickKeyName: MutableState<String>, quickKeySub: MutableState<UUID?>, quickKeySubHistory: MutableState<MutableList<UUID>>
) {
    val posLayout = posUI.posConfiguration.value?.posLayout
    if(posLayout == null){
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
                // The handler reads .value only when clicked, so the remembered lambda always acts
                // on the current state.
                GridButton("", icon = Icons.AutoMirrored.Filled.ArrowBack, onClick = remember(quickKeySub, quickKeySubHistory) {
                    {
                        // The front of the history is the previous sub-level, so it is read before
                        // it is removed. On an empty history this yields null, which returns to
                        // the top level, and the removal does nothing.
                        quickKeySub.value = quickKeySubHistory.value.firstOrNull()
                        quickKeySubHistory.value.removeFirstOrNull()
                    }
                })
            }
            Column(modifier = Modifier.weight(1f)) {
                GridButton("", icon = Icons.AutoMirrored.Filled.MenuOpen, onClick = remember(quickKeySubHistory, quickKeySub) {
                    {
                        // The menu button jumps straight to the top level by replacing the history
                        // with a fresh empty list and clearing the current sub-level.
                        quickKeySubHistory.value = mutableListOf()
                        quickKeySub.value = null
                    }
                })
            }
        }
    }
}
