/*
 * Holds ready-made composable lambdas, each drawing one Material filled icon, so callers can pass
 * them straight into slot parameters such as leading or trailing icons. The object keeps no state.
 * Each lambda is built once, when the object is first accessed, and emits a single Icon, or
 * nothing, whenever it is composed.
 */
package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SignalWifiBad
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal object InitViewIcons {
  val warningIcon: @Composable (() -> Unit) =
    {
      Icon(
          imageVector = Icons.Default.Warning,
          contentDescription = "Warning",
      )
    }
  /**
   * Renders nothing, for a slot that needs a composable but should show no icon.
   */
  val emptyContent: @Composable (() -> Unit) =
    { }
  /**
   * Draws the SignalWifiBad glyph, which accessibility services announce as "Lock".
   */
  val lockIcon: @Composable (() -> Unit) =
    {
      Icon(
          imageVector = Icons.Default.SignalWifiBad,
          contentDescription = "Lock",
      )
    }
  val qrCodeIcon: @Composable (() -> Unit) =
    {
      Icon(
          imageVector = Icons.Default.QrCode,
          contentDescription = "QrCode",
      )
    }
  val clearIcon: @Composable (() -> Unit) =
    {
      Icon(
          imageVector = Icons.Default.Clear,
          contentDescription = "Clear",
      )
    }
  /**
   * A null description makes accessibility services skip this icon, and the 8dp end padding leaves
   * a gap before whatever follows it in a row.
   */
  val searchIcon: @Composable (() -> Unit) =
    {
      Icon(
          imageVector = Icons.Default.Search,
          contentDescription = null,
          modifier =
              androidx.compose.ui.Modifier
                  .padding(
                      start = 0.dp
                      ,
                      top = 0.dp
                      ,
                      end =
                          8.dp
                      ,
                      bottom =
                          0.dp
                      ,
                  ),
      )
    }
  /**
   * Same content as [clearIcon] but a separate instance, so editing one leaves the other unchanged.
   */
  val secondClearIcon: @Composable (() -> Unit) =
    {
      Icon(
          imageVector = Icons.Default.Clear,
          contentDescription = "Clear",
      )
    }
  val closeIcon: @Composable (() -> Unit) =
    {
      Icon(
          imageVector = Icons.Default.Close,
          contentDescription = "close",
      )
    }
  /**
   * Renders the same glyph and label as warningIcon, but as its own lambda instance.
   */
  val secondWarningIcon: @Composable (() -> Unit) =
    {
      Icon(
          imageVector = Icons.Default.Warning,
          contentDescription = "Warning",
      )
    }
  /**
   * Uses the Dns glyph, which accessibility services announce as "Server".
   */
  val serverIcon: @Composable (() -> Unit) =
    {
      Icon(
          imageVector = Icons.Default.Dns,
          contentDescription = "Server",
      )
    }
}
