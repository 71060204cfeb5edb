/*
 * Puts a custom Swing menu bar on a Compose desktop window while this composable is in
 * composition. The bar shows the window title, a minimise button, a maximise toggle and an exit
 * button, and dragging the bar moves the window. The DisposableEffect builds the bar, wires
 * dragging, then attaches it. On dispose it removes the bar's mouse listeners and detaches it.
 * Dragging relies on two listeners sharing a press offset, so a press must precede each drag.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.awt.ComposeWindow
import java.awt.Frame
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.border.EmptyBorder
import net.selsania.korona.pos.next.shared.utils.exitApplication

@Composable
fun NextMenuBar(windowTitle: String, window: ComposeWindow) {
  // Keyed on Unit, so the bar is built once per entry into composition, and later changes to
  // windowTitle or window are not applied.
  DisposableEffect(Unit) {
    val menuBar = object : JMenuBar() {
      init {
        // Horizontal BoxLayout lets the glue added below push the buttons to the right edge.
        layout = BoxLayout(this, BoxLayout.X_AXIS)
        border = EmptyBorder(5, 10, 5, 5)

        add(JLabel(windowTitle))

        add(Box.createHorizontalGlue())

        val minimiseB = JButton("\u2014")
        minimiseB.addActionListener {
          window.extendedState = Frame.ICONIFIED
        }
        add(minimiseB)

        val maximizeB = JButton("\uD83D\uDDD6")
        maximizeB.addActionListener {
          // Maximised returns to NORMAL; any other state maximises.
          window.extendedState = if (window.extendedState == Frame.MAXIMIZED_BOTH) Frame.NORMAL else Frame.MAXIMIZED_BOTH
        }
        add(maximizeB)

        val exitB = JButton("\u2715")
        exitB.addActionListener {
          exitApplication()
        }
        add(exitB)
      }

      // Menus added through this overload are made unfocusable first.
      override fun add(menu: JMenu): JMenu {
        menu.isFocusable = false
        return super.add(menu)
      }
    }

    window.enableDragging(menuBar)
    window.jMenuBar = menuBar

    object : DisposableEffectResult {
      override fun dispose() {
        // Removes the press listener added by enableDragging, along with any other mouse
        // listeners, before the bar is detached.
        menuBar.mouseListeners.forEach { it ->
          menuBar.removeMouseListener(it)
        }
        window.jMenuBar = null
      }
    }
  }
}

private fun JFrame.enableDragging(component: JComponent) {
  // Press position relative to the component, written by the press listener and read by the drag
  // listener; both start at 0.
  var mouseX = 0
  var mouseY = 0

  component.addMouseListener(object : MouseAdapter() {
    override fun mousePressed(e: MouseEvent) {
      mouseX = e.x
      mouseY = e.y
    }
  })

  component.addMouseMotionListener(object : MouseMotionAdapter() {
    override fun mouseDragged(e: MouseEvent) {
      // Subtracting the press offset keeps the frame moving with the cursor; e.g. press at (40,
      // 10), cursor at screen (500, 300) gives location (460, 290).
      val x = e.xOnScreen - mouseX
      val y = e.yOnScreen - mouseY
      setLocation(x, y)
    }
  })
}
