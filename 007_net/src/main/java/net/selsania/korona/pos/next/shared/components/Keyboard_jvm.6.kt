package net.selsania.korona.pos.next.shared.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.sp
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadItemScope

// This file holds part of the keyboard grid: composable key entries for the letter keys C, J, K, L, M, N, V, X, Z
// and the semicolon and apostrophe keys, which go to LocalizedButton, and the comma and period keys,
// which go to KeyboardGridButton.
// Members used here and declared in other parts of the file:
// private fun KeyboardGridButton(text: String, icon: ImageVector?, color: Color, backGroundColor: Color, fontSize: TextUnit, onClick: () -> Unit)
//   (icon, color and backGroundColor have default values)
// fun invoke(key: Key, keyByNativeKeyCode: (Key, Int) -> Unit, onKey: (Char) -> Unit, character: Char?, shift: Boolean)
//   (shift has a default value)
// fun LocalizedButton(keyByNativeKeyCode: (Key, Int) -> Unit, onKey: (Char) -> Unit, key: Key, upperCase: MutableState<Boolean>)

// region A-G
@Composable
private fun GridPadItemScope.KeyC(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    // Letter keys pass the MutableState itself to LocalizedButton, not its current value, so the
    // button gets the same shift state the caller holds rather than a snapshot of it.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.C, shiftState)
}
// endregion

// region H-N
@Composable
private fun GridPadItemScope.KeyJ(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.J, shiftState)
}

@Composable
private fun GridPadItemScope.KeyK(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.K, shiftState)
}

@Composable
private fun GridPadItemScope.KeyL(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.L, shiftState)
}

@Composable
private fun GridPadItemScope.KeyM(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.M, shiftState)
}

@Composable
private fun GridPadItemScope.KeyN(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.N, shiftState)
}
// endregion

// region T-Z
@Composable
private fun GridPadItemScope.KeyV(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.V, shiftState)
}

@Composable
private fun GridPadItemScope.KeyX(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.X, shiftState)
}

@Composable
private fun GridPadItemScope.KeyZ(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.Z, shiftState)
}
// endregion

// region punctuation helpers
@Composable
private fun GridPadItemScope.KeySemicolon(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    // Semicolon and apostrophe go through LocalizedButton with shiftState like the letters, unlike
    // comma and period, which always send one fixed character.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.Semicolon, shiftState)
}

@Composable
private fun GridPadItemScope.KeyApostrophe(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.Apostrophe, shiftState)
}

@Composable
private fun GridPadItemScope.KeyComma(
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    // The click lambda is remembered with both callbacks as keys. It is rebuilt only when one of
    // them changes and otherwise stays the same instance across recompositions. The comma is
    // passed as a fixed character and shift is left at its default, so this key takes no
    // shiftState.
    KeyboardGridButton(
        text = ",",
        fontSize = 18.sp,
        onClick = remember(keyByNativeKeyCode, onKey) { { invoke(Key.Comma, keyByNativeKeyCode, onKey, ',') } },
    )
}

@Composable
private fun GridPadItemScope.KeyPeriod(
    keyByNativeKeyCode: (Key, Int) -> Unit,
    onKey: (Char) -> Unit,
) {
    // Like the comma key, the lambda is rebuilt only when a callback changes, and '.' is sent as a
    // fixed character whatever the shift state.
    KeyboardGridButton(
        text = ".",
        fontSize = 18.sp,
        onClick = remember(keyByNativeKeyCode, onKey) { { invoke(Key.Period, keyByNativeKeyCode, onKey, '.') } },
    )
}
// endregion
