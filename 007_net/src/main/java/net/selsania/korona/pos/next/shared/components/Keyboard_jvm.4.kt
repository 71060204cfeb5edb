package net.selsania.korona.pos.next.shared.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.KeyboardDoubleArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selsania.korona.pos.next.shared.components.gridpad.GridPad

// On-screen keyboard laid out on a grid: the digit row ends with minus and backspace,
// followed by the shift toggle and the letter keys.
@Composable
actual fun Keyboard(
    modifier: Modifier,
    onKey: (KeyEvent) -> Unit,
    config: KeyboardConfig
) {

    // Shift state starts as lower case and survives recomposition via remember. The state object
    // itself, not its value, goes to each LocalizedButton so every letter key sees the current
    // case after a toggle.
    val upperCase = remember { mutableStateOf(false) }

    // Row height and column width are passed as lambdas, so they are read from config each time
    // GridPad calls them rather than fixed once here.
    GridPad(
        modifier = modifier,
        rowHeight = { config.rowHeight },
        columnWidth = { config.columnWidth },
        cellSpacing = 4.dp,
        content = {
            item { KeyboardGridButton(text = "8", fontSize = 18.sp, onClick = { Key.NumPad8.invoke('8') }) }
            item { KeyboardGridButton(text = "9", fontSize = 18.sp, onClick = { Key.NumPad9.invoke('9') }) }
            item { KeyboardGridButton(text = "0", fontSize = 18.sp, onClick = { Key.NumPad0.invoke('0') }) }
            item { LocalizedButton(Key.Minus, upperCase) }
            item {
                // Unlike the digit keys, backspace sends its key with no character.
                KeyboardGridButton(
                    icon = Icons.AutoMirrored.Filled.Backspace,
                    fontSize = 18.sp,
                    onClick = { Key.Backspace.invoke() }
                )
            }
            // Shift toggles between lower and upper case; the icon shows the current state.
            item {
                KeyboardGridButton(
                    icon = if (upperCase.value) Icons.Default.KeyboardDoubleArrowUp else Icons.Default.KeyboardArrowUp,
                    fontSize = 18.sp,
                    onClick = { upperCase.value = !upperCase.value }
                )
            }
            item { LocalizedButton(Key.Q, upperCase) }
            item { LocalizedButton(Key.W, upperCase) }
            item { LocalizedButton(Key.E, upperCase) }
            item { LocalizedButton(Key.R, upperCase) }
        }
    )
}
