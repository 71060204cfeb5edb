/*
 * Holds ready-made composable lambdas that draw Material filled close, print and edit icons, for
 * passing wherever a `@Composable () -> Unit` slot is expected. The lambdas capture nothing, so
 * they need no call order and keep no state.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object PosTransactionDialogIcons {
  internal val closeIcon: @Composable () -> Unit =
      {
          Icon(Icons.Default.Close, "close")
      }

  /**
   * Same glyph as closeIcon, but the null content description marks it as decorative, so
   * accessibility services announce no text for it.
   */
  internal val unlabelledCloseIcon: @Composable () -> Unit =
      {
          Icon(Icons.Default.Close, null)
      }

  internal val printIcon: @Composable () -> Unit =
      {
          Icon(Icons.Default.Print, null)
      }

  internal val secondPrintIcon: @Composable () -> Unit =
      {
          Icon(Icons.Default.Print, null)
      }

  internal val editIcon: @Composable () -> Unit =
      {
          Icon(Icons.Default.Edit, null)
      }
}
