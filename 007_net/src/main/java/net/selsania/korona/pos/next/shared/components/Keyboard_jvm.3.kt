package net.selsania.korona.pos.next.shared.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.sp
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadItemScope

// Number pad buttons 1 to 7, each a grid item that forwards its key press to the keyboard handlers.

@Composable
private fun GridPadItemScope.numPad1Button(keyByNativeKeyCode: (Long, Char?) -> Unit, onKey: (Char?) -> Unit) {
    // Label, key and character all name the same digit, so a tap reports what the button shows.
    KeyboardButton("1", keyByNativeKeyCode, onKey, Key.NumPad1, '1')
}

@Composable
private fun GridPadItemScope.numPad2Button(keyByNativeKeyCode: (Long, Char?) -> Unit, onKey: (Char?) -> Unit) {
    KeyboardButton("2", keyByNativeKeyCode, onKey, Key.NumPad2, '2')
}

@Composable
private fun GridPadItemScope.numPad3Button(keyByNativeKeyCode: (Long, Char?) -> Unit, onKey: (Char?) -> Unit) {
    KeyboardButton("3", keyByNativeKeyCode, onKey, Key.NumPad3, '3')
}

@Composable
private fun GridPadItemScope.numPad4Button(keyByNativeKeyCode: (Long, Char?) -> Unit, onKey: (Char?) -> Unit) {
    KeyboardButton("4", keyByNativeKeyCode, onKey, Key.NumPad4, '4')
}

@Composable
private fun GridPadItemScope.numPad5Button(keyByNativeKeyCode: (Long, Char?) -> Unit, onKey: (Char?) -> Unit) {
    KeyboardButton("5", keyByNativeKeyCode, onKey, Key.NumPad5, '5')
}

@Composable
private fun GridPadItemScope.numPad6Button(keyByNativeKeyCode: (Long, Char?) -> Unit, onKey: (Char?) -> Unit) {
    KeyboardButton("6", keyByNativeKeyCode, onKey, Key.NumPad6, '6')
}

@Composable
private fun GridPadItemScope.numPad7Button(keyByNativeKeyCode: (Long, Char?) -> Unit, onKey: (Char?) -> Unit) {
    KeyboardButton("7", keyByNativeKeyCode, onKey, Key.NumPad7, '7')
}

/**
 * Shared body of every number pad button; text is only the label, while key and character are what
 * a press reports.
 */
@Composable
private fun GridPadItemScope.KeyboardButton(
    text: String,
    keyByNativeKeyCode: (Long, Char?) -> Unit,
    onKey: (Char?) -> Unit,
    key: Key,
    character: Char
) {
    // The click handler is only rebuilt when one of the keyboard handlers changes
    val onClick = remember(keyByNativeKeyCode, onKey) {
        {
            // Only the handlers are remember keys because every caller passes a constant key and
            // character, so the captured pair never goes stale.
            key.invoke(keyByNativeKeyCode, onKey, character)
        }
    }
    // Every number pad button uses the same 18 sp label size.
    KeyboardGridButton(
        text = text,
        fontSize = 18.sp,
        onClick = onClick
    )
}
