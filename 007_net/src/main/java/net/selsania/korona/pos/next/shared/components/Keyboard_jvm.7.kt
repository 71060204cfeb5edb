package net.selsania.korona.pos.next.shared.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowLeft
import androidx.compose.material.icons.automirrored.filled.ArrowRight
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.sp
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadItemScope

// Grid buttons for the numeric-pad subtract and add keys, the arrow keys and the
// spacebar; each one forwards its key press through invoke.

@Composable
private fun GridPadItemScope.NumPadSubtractKey(
    keyByNativeKeyCode: (key: Key, codepoint: Long) -> Unit,
    onKey: (Char?) -> Unit
) {
    // Keyed on both callbacks so the click lambda keeps its identity across recompositions and is
    // rebuilt only when either callback changes, letting the button skip recomposition.
    val onCLick: () -> Unit = remember(keyByNativeKeyCode, onKey) {
        {
            // The key and its character '-' are passed together so invoke receives both.
            invoke(
                Key.NumPadSubtract,
                keyByNativeKeyCode,
                onKey,
                '-',
            )
        }
    }

    KeyboardGridButton(
        text = "-",
        fontSize = 18.sp,
        onClick = onCLick
    )
}

@Composable
private fun GridPadItemScope.NumPadAddKey(
    keyByNativeKeyCode: (key: Key, codepoint: Long) -> Unit,
    onKey: (Char?) -> Unit
) {
    val onCLick: () -> Unit = remember(keyByNativeKeyCode, onKey) {
        {
            invoke(
                Key.NumPadAdd,
                keyByNativeKeyCode,
                onKey,
                '+',
            )
        }
    }

    KeyboardGridButton(
        text = "+",
        fontSize = 18.sp,
        onClick = onCLick
    )
}

@Composable
private fun GridPadItemScope.LeftArrowKey(
    keyByNativeKeyCode: (key: Key, codepoint: Long) -> Unit,
    onKey: (Char?) -> Unit
) {
    val onCLick: () -> Unit = remember(keyByNativeKeyCode, onKey) {
        {
            // Arrow keys pass no character, unlike the minus, plus and space keys, because they
            // produce no text.
            invoke(
                Key.DirectionLeft,
                keyByNativeKeyCode,
                onKey
            )
        }
    }

    // Auto-mirrored icons flip under a right-to-left layout direction, so in RTL this glyph points
    // right while the key still sends DirectionLeft.
    val icon = Icons.AutoMirrored.Filled.ArrowLeft
    KeyboardGridButton(
        icon = icon,
        fontSize = 18.sp,
        onClick = onCLick
    )
}

@Composable
private fun GridPadItemScope.RightArrowKey(
    keyByNativeKeyCode: (key: Key, codepoint: Long) -> Unit,
    onKey: (Char?) -> Unit
) {
    val onCLick: () -> Unit = remember(keyByNativeKeyCode, onKey) {
        {
            invoke(
                Key.DirectionRight,
                keyByNativeKeyCode,
                onKey
            )
        }
    }

    val icon = Icons.AutoMirrored.Filled.ArrowRight
    KeyboardGridButton(
        icon = icon,
        fontSize = 18.sp,
        onClick = onCLick
    )
}

@Composable
private fun GridPadItemScope.DownArrowKey(
    keyByNativeKeyCode: (key: Key, codepoint: Long) -> Unit,
    onKey: (Char?) -> Unit
) {
    val onCLick: () -> Unit = remember(keyByNativeKeyCode, onKey) {
        {
            invoke(
                Key.DirectionDown,
                keyByNativeKeyCode,
                onKey
            )
        }
    }

    // Up and down use the unmirrored icon set, since vertical arrows read the same in either
    // layout direction.
    val icon = Icons.Filled.ArrowDownward
    KeyboardGridButton(
        icon = icon,
        fontSize = 18.sp,
        onClick = onCLick
    )
}

@Composable
private fun GridPadItemScope.UpArrowKey(
    keyByNativeKeyCode: (key: Key, codepoint: Long) -> Unit,
    onKey: (Char?) -> Unit
) {
    val onCLick: () -> Unit = remember(keyByNativeKeyCode, onKey) {
        {
            invoke(
                Key.DirectionUp,
                keyByNativeKeyCode,
                onKey
            )
        }
    }

    val icon = Icons.Filled.ArrowUpward
    KeyboardGridButton(
        icon = icon,
        fontSize = 18.sp,
        onClick = onCLick
    )
}

@Composable
private fun GridPadItemScope.SpacebarKey(
    keyByNativeKeyCode: (key: Key, codepoint: Long) -> Unit,
    onKey: (Char?) -> Unit
) {
    val onCLick: () -> Unit = remember(keyByNativeKeyCode, onKey) {
        {
            invoke(
                Key.Spacebar,
                keyByNativeKeyCode,
                onKey,
                ' '
            )
        }
    }

    // Neither text nor icon is given, so the button is drawn blank; the space character is carried
    // only by the click.
    KeyboardGridButton(
        fontSize = 18.sp,
        onClick = onCLick
    )
}
