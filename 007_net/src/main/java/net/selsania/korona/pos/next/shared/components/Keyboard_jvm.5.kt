package net.selsania.korona.pos.next.shared.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SubdirectoryArrowLeft
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.sp
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadItemScope

/**
 * Each letter key receives the shared case state holder rather than its current value, so every
 * key reads the same toggle. The key is named by its Key constant, not by a character.
 */
@Composable
private fun GridPadItemScope.keyboardKeyT(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.T, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyY(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode,onKey, Key.Y, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyU(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.U, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyI(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.I, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyO(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.O, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyP(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey,Key.P, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyLeftBracket(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    // The bracket goes through the same path as the letters and also receives the case state.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.LeftBracket, upperCase)
}

/**
 * Enter takes no case state. It shows an icon instead of a letter and sends Key.Enter the same way
 * whatever the case.
 */
@Composable
private fun GridPadItemScope.keyboardKeyEnter(
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    KeyboardGridButton(
        icon = Icons.Default.SubdirectoryArrowLeft,
        fontSize = 18.sp,
        onClick = remember(keyByNativeKeyCode, onKey) {
            {
                invoke(Key.Enter, keyByNativeKeyCode, onKey)
            }
        }
    )
}

@Composable
private fun GridPadItemScope.keyboardKeyA(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.A, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyS(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.S, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyD(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.D, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyF(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.F, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyG(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.G, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyH(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: KeyEventHandler,
    onKey: (Char?) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.H, upperCase)
}
