/*
 * Draws an on-screen keyboard for desktop Compose and turns each button tap into synthetic key
 * events. Keyboard keeps one remembered upper-case flag and lays out a 5 by 15 GridPad through
 * gridKeys, which places one composable per key. Each key renders a KeyboardGridButton whose
 * onPlatformClick handler calls invoke; invoke wraps AWT KeyEvents in Compose KeyEvents and hands
 * them, in press, typed, release order, to the caller's onKey. The caller's keyByNativeKeyCode
 * maps a native key code plus the shift flag to a layout character, and that one mapping supplies
 * both the letter labels and the typed characters. The upper-case flag is passed around as a
 * MutableState object so Shift and every localized key read and write the same value.
 */
package net.selsania.korona.pos.next.shared.components

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowLeft
import androidx.compose.material.icons.automirrored.filled.ArrowRight
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.KeyboardDoubleArrowUp
import androidx.compose.material.icons.filled.SubdirectoryArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.nativeKeyLocation
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.awt.Component
import java.awt.KeyboardFocusManager
import kotlin.jvm.internal.Ref
import kotlinx.datetime.Clock
import net.selsania.korona.pos.next.shared.components.gridpad.GridPad
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadCells
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadItemScope
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadScope

/**
 * Grid button of the keyboard: a shadowed, clickable box with an optional icon and label.
 */
@Composable
private fun KeyboardGridButton(
    text: String? = null,
    icon: ImageVector? = null,
    color: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    backGroundColor: Color = MaterialTheme.colorScheme.primaryContainer,
    fontSize: TextUnit = 14.sp,
    onClick: () -> Unit = {},
) {
    // Padding comes first so the 2dp gap sits outside the shadow, which keeps neighbouring keys
    // visually apart. The shadow uses a 4dp corner radius and the clip uses 8dp. Clicks arrive
    // through onPlatformClick, which fires on pointer release, not through a clickable modifier.
    Box(
        modifier = Modifier
            .padding(2.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(4.dp),
                spotColor = Color.Gray,
                ambientColor = Color.Gray,
            )
            .clip(RoundedCornerShape(8.dp))
            .fillMaxSize()
            .background(backGroundColor)
            .focusable(false)
            .onPlatformClick(onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier.focusable(false),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.focusable(false),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier = Modifier.focusable(false),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Either part may be absent: an icon-only key (Backspace, arrows), a text-only
                    // key (digits, letters) or, with both null, an empty button such as the
                    // spacebar.
                    if (icon != null) {
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier
                                .padding(end = if (text != null) 8.dp else 0.dp)
                                .focusable(false),
                            tint = color,
                        )
                    }
                    // A null label shows nothing, which is what LocalizedButton produces when the
                    // layout mapper has no character for a key.
                    if (text != null) {
                        BoxWithConstraints(
                            modifier = Modifier.focusable(false),
                        ) {
                            // The label content runs in the constraints scope, so it sees the
                            // space left beside any icon.
                            keyboardGridButtonContent(fontSize, text, color)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Public entry point: keyByNativeKeyCode(code, shifted) supplies layout characters and onKey
 * receives every synthetic KeyEvent this keyboard produces.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Keyboard(
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {

    // Remembered per Keyboard instance; this single object is handed to Shift and to every
    // localized key, so a toggle is seen by all of them in the next recomposition.
    val upperCase = remember { mutableStateOf(false) }

    // Five rows by fifteen columns. gridKeys fills all 75 cells exactly once, counting multi-cell
    // keys.
    GridPad(
        cells = GridPadCells(5, 15),
        modifier = Modifier.padding(0.dp),
    ) {
        // The GridPad receiver is passed as a plain argument so gridKeys can add items from
        // outside the lambda.
        gridKeys(keyByNativeKeyCode, onKey, upperCase, this)
    }

}

/**
 * Sends the key as pressed, typed (only when it maps to a character) and released events.
 */
private fun invoke(
    key: Key,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
    character: Char? = null,
    capitalized: Boolean = false,
) {

    // An AWT KeyEvent needs a non-null source, so when no AWT component has focus a bare anonymous
    // Component stands in as the event source.
    val owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner ?: object : Component() {}

    // The layout mapper wins over the fixed fallback. Example: NumPad1 with a mapper returning
    // null gives '1'; Backspace with no fallback and a null mapper result gives null, and then no
    // typed event is sent.
    val char = keyByNativeKeyCode(key.nativeKeyCode, capitalized) ?: character

    // Local helper that builds one event of the given AWT id from the shared owner, char and
    // capitalized values captured above.
    @OptIn(ExperimentalComposeUiApi::class, InternalComposeUiApi::class)
    fun trigger(id: Int) {

        // Compose has no typed event type, so KEY_TYPED is reported as Unknown. The three calls
        // below only use these ids, so the else branch returns without sending anything.
        val keyEventType = when (id) {
            java.awt.event.KeyEvent.KEY_PRESSED -> KeyEventType.KeyDown
            java.awt.event.KeyEvent.KEY_RELEASED -> KeyEventType.KeyUp
            java.awt.event.KeyEvent.KEY_TYPED -> KeyEventType.Unknown
            else -> return
        }

        // Typed events carry the Unknown key code and KEY_LOCATION_UNKNOWN, as AWT expects for
        // KEY_TYPED. Pressed and released events carry the real code and location. The Shift mask
        // and isShiftPressed both follow capitalized, and the timestamp is the current epoch time
        // in milliseconds.
        onKey(
            KeyEvent(
                key = key,
                type = keyEventType,
                isShiftPressed = capitalized,
                nativeEvent = java.awt.event.KeyEvent(
                    /* source = */ owner,
                    /* id = */ id,
                    /* `when` = */ Clock.System.now().toEpochMilliseconds(),
                    /* modifiers = */ if (capitalized) java.awt.event.KeyEvent.SHIFT_DOWN_MASK else 0,
                    /* keyCode = */ if (id == java.awt.event.KeyEvent.KEY_TYPED) Key.Unknown.nativeKeyCode else key.nativeKeyCode,
                    /* keyChar = */ char ?: java.awt.event.KeyEvent.CHAR_UNDEFINED,
                    /* keyLocation = */ if (id == java.awt.event.KeyEvent.KEY_TYPED) java.awt.event.KeyEvent.KEY_LOCATION_UNKNOWN else key.nativeKeyLocation,
                )
            )
        )

    }

    // Same order as a physical keystroke. The typed event is skipped when there is no character,
    // because AWT rejects a KEY_TYPED event whose keyChar is CHAR_UNDEFINED.
    trigger(java.awt.event.KeyEvent.KEY_PRESSED)
    if (char != null) trigger(java.awt.event.KeyEvent.KEY_TYPED)
    trigger(java.awt.event.KeyEvent.KEY_RELEASED)

}

/**
 * Key whose label and typed character both come from the layout mapper, with no fixed fallback.
 * Every caller in this file passes the shared upper-case state.
 */
@Composable
private fun LocalizedButton(
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
    key: Key,
    upperCase: MutableState<Boolean> = mutableStateOf(false),
) {
    // The label reads upperCase.value during composition, so flipping Shift recomposes the label.
    // The click lambda reads the value at click time, so the character sent matches the label
    // shown. Nothing here resets the flag after a key press; Shift stays on until it is tapped
    // again.
    KeyboardGridButton(
        fontSize = 18.sp,
        text = keyByNativeKeyCode(key.nativeKeyCode, upperCase.value)?.toString(),
        onClick = { invoke(key, keyByNativeKeyCode, onKey, capitalized = upperCase.value) }
    )
}

/**
 * maxLines divides the raw dp value of the available height by the raw sp value of the font size,
 * rounds down and raises 0 to 1. Example: 40dp tall and 18sp gives 2.22, so 2 lines; 12dp tall
 * gives 0, raised to 1. The line height is one unit above the font size.
 */
@Composable
private fun BoxWithConstraintsScope.keyboardGridButtonContent(
    fontSize: TextUnit,
    text: String,
    color: Color,
) = Text(
    modifier = Modifier.focusable(false),
    text = text,
    color = color,
    fontSize = fontSize,
    textAlign = TextAlign.Center,
    lineHeight = (fontSize.value + 1).sp,
    overflow = TextOverflow.Ellipsis,
    maxLines = ((maxHeight.value / fontSize.value).toInt()).let { if (it == 0) 1 else it },
)

/**
 * Paste carries no fallback character, so it sends only press and release unless the mapper
 * returns a character for Key.Paste.
 */
@Composable
private fun GridPadItemScope.keyboardKeyPaste(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit) {
    KeyboardGridButton(
        fontSize = 18.sp,
        icon = Icons.Default.ContentPaste,
        onClick = { invoke(Key.Paste, keyByNativeKeyCode, onKey) }
    )
}

// Number pad buttons 1 to 9 and 0, each a grid item that forwards its key press to the keyboard handlers.

@Composable
private fun GridPadItemScope.numPad1Button(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit) {
    // Fixed label and fallback character; capitalized keeps its default false, so digit events
    // never carry the Shift mask.
    KeyboardButton("1", keyByNativeKeyCode, onKey, Key.NumPad1, '1')
}

@Composable
private fun GridPadItemScope.numPad2Button(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit) {
    KeyboardButton("2", keyByNativeKeyCode, onKey, Key.NumPad2, '2')
}

@Composable
private fun GridPadItemScope.numPad3Button(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit) {
    KeyboardButton("3", keyByNativeKeyCode, onKey, Key.NumPad3, '3')
}

@Composable
private fun GridPadItemScope.numPad4Button(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit) {
    KeyboardButton("4", keyByNativeKeyCode, onKey, Key.NumPad4, '4')
}

@Composable
private fun GridPadItemScope.numPad5Button(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit) {
    KeyboardButton("5", keyByNativeKeyCode, onKey, Key.NumPad5, '5')
}

@Composable
private fun GridPadItemScope.numPad6Button(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit) {
    KeyboardButton("6", keyByNativeKeyCode, onKey, Key.NumPad6, '6')
}

@Composable
private fun GridPadItemScope.numPad7Button(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit) {
    KeyboardButton("7", keyByNativeKeyCode, onKey, Key.NumPad7, '7')
}

/**
 * Shared body of the digit keys: a fixed label, a Key and a fallback character. The mapper can
 * still override the character sent, while the label stays fixed.
 */
@Composable
private fun GridPadItemScope.KeyboardButton(
    text: String,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
    key: Key,
    character: Char
) {
    // The click handler is only rebuilt when one of the keyboard handlers changes
    val onClick = remember(keyByNativeKeyCode, onKey) {
        {
            // key and character are captured when the lambda is first remembered. Each call site
            // passes constants, so they never differ later.
            invoke(key, keyByNativeKeyCode, onKey, character)
        }
    }
    // Text-only button; there is no icon and the colours are the theme defaults.
    KeyboardGridButton(
        text = text,
        fontSize = 18.sp,
        onClick = onClick
    )
}

@Composable
private fun GridPadItemScope.numPad8Button(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit) {
    KeyboardButton("8", keyByNativeKeyCode, onKey, Key.NumPad8, '8')
}

@Composable
private fun GridPadItemScope.numPad9Button(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit) {
    KeyboardButton("9", keyByNativeKeyCode, onKey, Key.NumPad9, '9')
}

@Composable
private fun GridPadItemScope.numPad0Button(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit) {
    KeyboardButton("0", keyByNativeKeyCode, onKey, Key.NumPad0, '0')
}

@Composable
private fun GridPadItemScope.keyboardKeyMinus(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    // Minus is localized, not fixed: its label and character follow the layout mapper and the
    // shared shift state, just like the letters.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.Minus, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyBackspace(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit) {
    // Backspace has no fallback character, so a typed event appears only if the mapper returns one
    // for Key.Backspace.
    KeyboardGridButton(
        icon = Icons.AutoMirrored.Filled.Backspace,
        fontSize = 18.sp,
        onClick = { invoke(Key.Backspace, keyByNativeKeyCode, onKey) }
    )
}

/**
 * Shift toggles between lower and upper case; the icon shows the current state. The state object
 * itself, not its value, goes to each LocalizedButton so every letter key sees the current case
 * after a toggle.
 */
@Composable
private fun GridPadItemScope.keyboardKeyShift(upperCase: MutableState<Boolean>) {
    // The icon switches between single and double arrow from the same state the letter keys read.
    // The click only flips the flag and sends no key event of its own.
    KeyboardGridButton(
        icon = if (upperCase.value) Icons.Default.KeyboardDoubleArrowUp else Icons.Default.KeyboardArrowUp,
        fontSize = 18.sp,
        onClick = { upperCase.value = !upperCase.value }
    )
}

@Composable
private fun GridPadItemScope.keyboardKeyQ(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    // Like every letter key, this passes the Key and the shared state to LocalizedButton; what it
    // displays depends entirely on the mapper.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.Q, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyW(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.W, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyE(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.E, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyR(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.R, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyT(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.T, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyY(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.Y, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyU(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.U, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyI(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.I, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyO(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.O, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyP(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.P, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyLeftBracket(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    // LeftBracket is localized like the letters, so its label may differ between layouts and
    // between shifted and unshifted states.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.LeftBracket, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyEnter(
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    // Enter is icon-only and has no fallback character, so its typed event depends on the mapper
    // returning a character for Key.Enter.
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
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    // Second letter row starts here at column 2, beside the Shift key that spans columns 0 and 1.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.A, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyS(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.S, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyD(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.D, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyF(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.F, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyG(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.G, upperCase)
}

@Composable
private fun GridPadItemScope.keyboardKeyH(
    upperCase: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.H, upperCase)
}

// This file holds part of the keyboard grid: composable key entries for the letter keys C, J, K, L, M, N, V, X, Z
// and the semicolon and apostrophe keys, which go to LocalizedButton, and the comma and period keys,
// which go to KeyboardGridButton.
// Members used here and declared in other parts of the file:
// private fun KeyboardGridButton(text: String, icon: ImageVector?, color: Color, backGroundColor: Color, fontSize: TextUnit, onClick: () -> Unit)
//   (icon, color and backGroundColor have default values)
// fun invoke(key: Key, keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit, character: Char?, shift: Boolean)
//   (shift has a default value)
// fun LocalizedButton(keyByNativeKeyCode: (Int, Boolean) -> Char?, onKey: (KeyEvent) -> Unit, key: Key, upperCase: MutableState<Boolean>)

// region A-G
@Composable
private fun GridPadItemScope.KeyC(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    // shiftState is the same upperCase object that gridKeys passes to the other letter keys, so C
    // changes case together with them.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.C, shiftState)
}

@Composable
private fun GridPadItemScope.KeyB(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    // B is placed in the bottom row between V and N by gridKeys; its position here in the file has
    // no effect on layout.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.B, shiftState)
}
// endregion

// region H-N
@Composable
private fun GridPadItemScope.KeyJ(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    // J, K and L continue the second letter row after H.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.J, shiftState)
}

@Composable
private fun GridPadItemScope.KeyK(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.K, shiftState)
}

@Composable
private fun GridPadItemScope.KeyL(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.L, shiftState)
}

@Composable
private fun GridPadItemScope.KeyM(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    // M closes the letters of the bottom row; the comma key follows in the next column.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.M, shiftState)
}

@Composable
private fun GridPadItemScope.KeyN(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.N, shiftState)
}
// endregion

// region T-Z
@Composable
private fun GridPadItemScope.KeyV(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    // Mapped through the layout like the other letters.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.V, shiftState)
}

@Composable
private fun GridPadItemScope.KeyX(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.X, shiftState)
}

@Composable
private fun GridPadItemScope.KeyZ(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    // Z opens the bottom row at column 2.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.Z, shiftState)
}
// endregion

// region punctuation helpers
@Composable
private fun GridPadItemScope.KeySemicolon(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    // Semicolon and apostrophe go through the mapper too, so their displayed characters depend on
    // the active layout and shift state.
    LocalizedButton(keyByNativeKeyCode, onKey, Key.Semicolon, shiftState)
}

@Composable
private fun GridPadItemScope.KeyApostrophe(
    shiftState: MutableState<Boolean>,
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    LocalizedButton(keyByNativeKeyCode, onKey, Key.Apostrophe, shiftState)
}

@Composable
private fun GridPadItemScope.KeyComma(
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    // Comma has a fixed label, a fallback ',' and is never shifted. If the mapper returns a
    // different character for Key.Comma, that character is sent while the label still shows ','.
    KeyboardGridButton(
        text = ",",
        fontSize = 18.sp,
        onClick = remember(keyByNativeKeyCode, onKey) { { invoke(Key.Comma, keyByNativeKeyCode, onKey, ',') } },
    )
}

@Composable
private fun GridPadItemScope.KeyPeriod(
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {
    // Period behaves the same way as the comma: the label is fixed, the fallback is '.', and the
    // mapper result takes precedence over the fallback.
    KeyboardGridButton(
        text = ".",
        fontSize = 18.sp,
        onClick = remember(keyByNativeKeyCode, onKey) { { invoke(Key.Period, keyByNativeKeyCode, onKey, '.') } },
    )
}
// endregion

// Grid buttons for the numeric-pad subtract and add keys, the arrow keys and the
// spacebar; each one forwards its key press through invoke.

@Composable
private fun GridPadItemScope.NumPadSubtractKey(
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    // Sends Key.NumPadSubtract with fallback '-'. This is a different key from the localized
    // Key.Minus in the top row, and it ignores the shift state.
    val onCLick: () -> Unit = remember(keyByNativeKeyCode, onKey) {
        {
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
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    // Sends Key.NumPadAdd with fallback '+'; like the subtract key it is never shifted.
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
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    // Arrow keys have no fallback character, so they normally send only press and release events.
    val onCLick: () -> Unit = remember(keyByNativeKeyCode, onKey) {
        {
            invoke(
                Key.DirectionLeft,
                keyByNativeKeyCode,
                onKey
            )
        }
    }

    // Auto-mirrored icons flip in right-to-left layouts. The up and down arrows below use plain
    // icons that do not flip.
    val icon = Icons.AutoMirrored.Filled.ArrowLeft
    KeyboardGridButton(
        icon = icon,
        fontSize = 18.sp,
        onClick = onCLick
    )
}

@Composable
private fun GridPadItemScope.RightArrowKey(
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    // Same pattern as the left arrow, sending Key.DirectionRight.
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
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    // Sends Key.DirectionDown; placed at column 13 of the bottom row.
    val onCLick: () -> Unit = remember(keyByNativeKeyCode, onKey) {
        {
            invoke(
                Key.DirectionDown,
                keyByNativeKeyCode,
                onKey
            )
        }
    }

    val icon = Icons.Filled.ArrowDownward
    KeyboardGridButton(
        icon = icon,
        fontSize = 18.sp,
        onClick = onCLick
    )
}

@Composable
private fun GridPadItemScope.UpArrowKey(
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    // Sends Key.DirectionUp; placed in the last column of the bottom row.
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
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit
) {
    // Space falls back to ' ', so a typed event is sent even when the mapper returns null.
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

    // No text and no icon, so the spacebar draws as an empty button.
    KeyboardGridButton(
        fontSize = 18.sp,
        onClick = onCLick
    )
}

// Fills the grid pad with the keyboard's key items, placing each key at its row and column
// and wiring it to the key handlers.
private fun gridKeys(
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
    upperCase: MutableState<Boolean>,
    gridPadScope: GridPadScope
) {
    // Arguments follow the pattern row, column, rows spanned, columns spanned. Row 0 has Paste
    // over columns 0 and 1, digits and Minus over columns 2 to 12, and Backspace over columns 13
    // and 14.
    gridPadScope.item(0, 0, 1, 2) { keyboardKeyPaste(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 2, 1, 1) { numPad1Button(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 3, 1, 1) { numPad2Button(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 4, 1, 1) { numPad3Button(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 5, 1, 1) { numPad4Button(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 6, 1, 1) { numPad5Button(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 7, 1, 1) { numPad6Button(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 8, 1, 1) { numPad7Button(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 9, 1, 1) { numPad8Button(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 10, 1, 1) { numPad9Button(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 11, 1, 1) { numPad0Button(keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 12, 1, 1) { keyboardKeyMinus(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(0, 13, 1, 2) { keyboardKeyBackspace(keyByNativeKeyCode, onKey) }
    // Shift and Enter each span rows 1 to 3 and two columns, bracketing the three letter rows on
    // the left and right.
    gridPadScope.item(1, 0, 3, 2) { keyboardKeyShift(upperCase) }
    gridPadScope.item(1, 2, 1, 1) { keyboardKeyQ(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 3, 1, 1) { keyboardKeyW(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 4, 1, 1) { keyboardKeyE(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 5, 1, 1) { keyboardKeyR(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 6, 1, 1) { keyboardKeyT(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 7, 1, 1) { keyboardKeyY(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 8, 1, 1) { keyboardKeyU(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 9, 1, 1) { keyboardKeyI(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 10, 1, 1) { keyboardKeyO(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 11, 1, 1) { keyboardKeyP(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 12, 1, 1) { keyboardKeyLeftBracket(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(1, 13, 3, 2) { keyboardKeyEnter(keyByNativeKeyCode, onKey) }
    // Row 2 holds eleven keys, A through apostrophe, in columns 2 to 12.
    gridPadScope.item(2, 2, 1, 1) { keyboardKeyA(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 3, 1, 1) { keyboardKeyS(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 4, 1, 1) { keyboardKeyD(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 5, 1, 1) { keyboardKeyF(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 6, 1, 1) { keyboardKeyG(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 7, 1, 1) { keyboardKeyH(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 8, 1, 1) { KeyJ(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 9, 1, 1) { KeyK(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 10, 1, 1) { KeyL(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 11, 1, 1) { KeySemicolon(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(2, 12, 1, 1) { KeyApostrophe(upperCase, keyByNativeKeyCode, onKey) }
    // Row 3 also fills columns 2 to 12: seven letters, then comma, period and the numeric-pad
    // minus and plus keys.
    gridPadScope.item(3, 2, 1, 1) { KeyZ(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 3, 1, 1) { KeyX(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 4, 1, 1) { KeyC(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 5, 1, 1) { KeyV(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 6, 1, 1) { KeyB(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 7, 1, 1) { KeyN(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 8, 1, 1) { KeyM(upperCase, keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 9, 1, 1) { KeyComma(keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 10, 1, 1) { KeyPeriod(keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 11, 1, 1) { NumPadSubtractKey(keyByNativeKeyCode, onKey) }
    gridPadScope.item(3, 12, 1, 1) { NumPadAddKey(keyByNativeKeyCode, onKey) }
    // Bottom row: left and right arrows in columns 0 and 1, the spacebar across eleven columns (2
    // to 12), and down and up arrows in columns 13 and 14.
    gridPadScope.item(4, 0, 1, 1) { LeftArrowKey(keyByNativeKeyCode, onKey) }
    gridPadScope.item(4, 1, 1, 1) { RightArrowKey(keyByNativeKeyCode, onKey) }
    gridPadScope.item(4, 2, 1, 11) { SpacebarKey(keyByNativeKeyCode, onKey) }
    gridPadScope.item(4, 13, 1, 1) { DownArrowKey(keyByNativeKeyCode, onKey) }
    gridPadScope.item(4, 14, 1, 1) { UpArrowKey(keyByNativeKeyCode, onKey) }
}

/**
 * Click modifier that reports presses to the indication and fires action when a pointer is
 * released. composed gives each modified element its own interaction source and press state.
 */
@OptIn(ExperimentalComposeUiApi::class)
internal fun Modifier.onPlatformClick(action: () -> Unit): Modifier = composed {
    // The indication and hoverable below share this source, so press ripples and hover effects
    // both come from the events emitted here.
    val interactionSource = remember { MutableInteractionSource() }

    // Written by the pointerInput gesture loop and read by the release handler; this is how a
    // Release is paired with the Press that came before it.
    var latestPress by remember { mutableStateOf<PressInteraction.Press?>(null) }

    // Runs on every Release event this element receives: first it ends the last recorded press,
    // then it calls action. If no press was recorded, only action runs.
    this.onPointerEvent(PointerEventType.Release) {
        latestPress?.let {
            interactionSource.tryEmit(PressInteraction.Release(it))
        }
        action()
    }.indication(interactionSource, LocalIndication.current)
        .hoverable(interactionSource)
        .pointerInput(Unit) {
            // Remembers each press so the release handler above can end it.
            awaitEachGesture {
                // requireUnconsumed = false records the press even when another handler has
                // already consumed the down event.
                val down = awaitFirstDown(requireUnconsumed = false)
                val press = PressInteraction.Press(down.position)
                latestPress = press
                // tryEmit does not suspend, which lets it run inside the gesture loop without
                // waiting on collectors.
                interactionSource.tryEmit(press)
            }
        }
}

/**
 * Builds a tap handler that, on each tap, stores a new Press at the tap position in the shared ref
 * and emits it on the interaction source. It emits no Release and calls no action, so ending the
 * press is up to whoever holds the ref.
 */
fun platformClickHandler(
    latestPress: Ref.ObjectRef<PressInteraction.Press>,
    interactionSource: MutableInteractionSource
): PointerInputEventHandler = PointerInputEventHandler {
    detectTapGestures(
        onTap = { offset ->
            latestPress.element = PressInteraction.Press(offset)
            interactionSource.tryEmit(latestPress.element)
        }
    )
}
