package net.selsania.korona.pos.next.scoClient

import androidx.compose.runtime.MutableState
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import dev.datlag.kcef.KCEFBrowser
import java.awt.EventQueue
import java.awt.KeyboardFocusManager
import java.awt.Toolkit
import net.selsania.korona.pos.next.shared.utils.PlatformType
import net.selsania.korona.pos.next.shared.utils.platformType

/**
 * Sends the on-screen keyboard's keys on: to the browser window when one is open, else to the
 * component that has the focus. True when the key was an AWT event that could be sent.
 */
class KeyboardKeyEventHandler(private val browserWindow: MutableState<KCEFBrowser?>) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val awtEvent = event.awtEventOrNull ?: return false
        val browser = browserWindow.value
        val focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
        if (browser != null) {
            EventQueue.invokeLater {
                awtEvent.source = browser.uiComponent
                // On Linux the browser reads the native key code.
                if (platformType == PlatformType.LINUX) awtEvent.keyCode = event.key.nativeKeyCode
                browser.sendKeyEvent(awtEvent)
                browser.setFocus(true)
            }
        } else if (focusOwner != null) {
            Toolkit.getDefaultToolkit().systemEventQueue.postEvent(awtEvent.also { it.source = focusOwner })
        }
        return true
    }
}
