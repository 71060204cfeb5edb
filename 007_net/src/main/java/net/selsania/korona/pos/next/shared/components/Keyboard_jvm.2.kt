package net.selsania.korona.pos.next.shared.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.mouseClickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.nativeKeyLocation
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.awt.Component
import java.awt.KeyboardFocusManager

import kotlinx.datetime.Clock

import net.selsania.korona.pos.next.shared.components.gridpad.GridPad
import net.selsania.korona.pos.next.shared.components.gridpad.GridPadCells

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Keyboard(
    keyByNativeKeyCode: (Int, Boolean) -> Char?,
    onKey: (KeyEvent) -> Unit,
) {

    val upperCase = remember { mutableStateOf(false) }

    // Sends the key as pressed, typed (only when it maps to a character) and released events.
    fun invoke(
        key: Key,
        character: Char? = null,
        capitalized: Boolean = false,
    ) {

        // AWT key events reject a null source, so an empty component stands in when nothing holds
        // focus.
        val owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner ?: object : Component() {}

        // The native mapping takes precedence over the given character; if both are null, only
        // pressed and released are sent.
        val char = keyByNativeKeyCode(key.nativeKeyCode, capitalized) ?: character

        @OptIn(ExperimentalComposeUiApi::class)
        fun trigger(id: Int) {

            val keyEventType = when (id) {
                java.awt.event.KeyEvent.KEY_PRESSED -> KeyEventType.KeyDown
                java.awt.event.KeyEvent.KEY_RELEASED -> KeyEventType.KeyUp
                // Compose has no typed event type, so typed events reach onKey as Unknown and
                // carry the character in the native event.
                java.awt.event.KeyEvent.KEY_TYPED -> KeyEventType.Unknown
                else -> return
            }

            // For KEY_TYPED, AWT also requires an undefined key code and an unknown key location,
            // which is why both are swapped out for that id.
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

        // Pressed, typed, released follows the order AWT produces for a real keystroke.
        trigger(java.awt.event.KeyEvent.KEY_PRESSED)
        // AWT rejects a KEY_TYPED event whose char is CHAR_UNDEFINED, so a typed event is sent
        // only when a character is known.
        if (char != null) trigger(java.awt.event.KeyEvent.KEY_TYPED)
        trigger(java.awt.event.KeyEvent.KEY_RELEASED)

    }

    @Composable
    fun localizedButton(
        key: Key,
        upperCase: MutableState<Boolean> = mutableStateOf(false),
    ) {
        KeyboardGridButton(
            fontSize = 18.sp,
            text = keyByNativeKeyCode(key.nativeKeyCode, upperCase.value).toString(),
            onClick = { invoke(key, capitalized = upperCase.value) }
        )
    }

    GridPad(
        cells = GridPadCells(5, 15),
        modifier = Modifier.padding(0.dp),
    ) {

        item {
            KeyboardGridButton(
                fontSize = 18.sp,
                icon = Icons.Default.ContentPaste,
                onClick = { invoke(Key.Paste) }
            )
        }

    }

}

@OptIn(ExperimentalFoundationApi::class)
private fun Modifier.onPlatformClick(
    action: () -> Unit,
): Modifier = composed {
    // Only a press of the primary button runs the action.
    mouseClickable { if (buttons.isPrimaryPressed) action() }
}

/**
 * maxLines is how many font-size lines fit the height, at least 1: a max height of 40 with font 18
 * gives 2, and 10 gives 0, which becomes 1.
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
