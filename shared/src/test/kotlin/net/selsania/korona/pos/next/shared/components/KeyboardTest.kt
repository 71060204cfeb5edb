/*
 * Renders the on-screen Keyboard in a fixed 1500 by 500 dp box, collects every KeyEvent it emits
 * into a list, and checks the event sequence after clicking keys by their label or by position.
 * Every test goes through keyboardTest, which builds a new composition and passes the list to the
 * test body. The layout mapping handed to the keyboard knows only Q, so the tests can check both a
 * key the layout maps and one it does not.
 */
package net.selsania.korona.pos.next.shared.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class KeyboardTest {

    /** A layout mapping: only Q is known. */
    private fun keyByNativeKeyCode(code: Int, upperCase: Boolean): Char? =
        if (code == Key.Q.nativeKeyCode) (if (upperCase) 'Q' else 'q') else null

    /**
     * Reads the character from the underlying AWT event. It is null when the event has no AWT
     * event behind it.
     */
    private val KeyEvent.char get() = awtEventOrNull?.keyChar

    /**
     * Each call starts its own composition, so events from one test never carry over into another.
     */
    private fun keyboardTest(block: androidx.compose.ui.test.ComposeUiTest.(MutableList<KeyEvent>) -> Unit) =
        runComposeUiTest {
            // The list is created inside runComposeUiTest, so the keyboard callback and the
            // assertions share the same instance.
            val events = mutableListOf<KeyEvent>()
            // 15 columns and 5 rows of 100 dp each
            setContent { Box(Modifier.size(1500.dp, 500.dp)) { Keyboard(::keyByNativeKeyCode) { events += it } } }
            // The body runs only after setContent, so clicks land on the composed keyboard.
            block(events)
        }

    @Test
    fun `a letter key sends pressed, typed and released events with the layout's character`() = keyboardTest { events ->
        onNodeWithText("q").performClick()

        // One click gives three events: press, then the typed event, then release. The typed event
        // has no Compose type of its own, so it reads as Unknown.
        assertEquals(listOf(KeyEventType.KeyDown, KeyEventType.Unknown, KeyEventType.KeyUp), events.map { it.type })
        assertEquals(Key.Q, events.first().key)
        // Index 1 is the typed event, the only one expected to carry the layout's character.
        assertEquals('q', events[1].char)
    }

    @Test
    fun `shift turns the letters to upper case and marks the events shifted`() = keyboardTest { events ->
        // the shift key spans rows 1 to 3 of the first two columns
        onRoot().performTouchInput { click(Offset(100.dp.toPx(), 250.dp.toPx())) }
        // With 100 dp cells, the point (100 dp, 250 dp) lies in the middle row of the shift key's
        // span, on the border of its two columns. After shift, the key is looked up by "Q", which
        // also checks that the label changed.
        onNodeWithText("Q").performClick()

        assertEquals('Q', events[1].char)
        // The press and release events must be marked shifted too, not only the typed one.
        assertTrue(events.all { it.isShiftPressed })
    }

    @Test
    fun `a key the layout does not know sends its own character`() = keyboardTest { events ->
        onNodeWithText("7").performClick()

        // The digit key reports the numpad key code, not the top-row 7.
        assertEquals(Key.NumPad7, events.first().key)
        // The layout returns null for this code, so the character comes from the key itself.
        assertEquals('7', events[1].char)
    }
}
