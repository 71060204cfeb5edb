/*
 * Supplies two stateless composable lambdas, each drawing one Material filled icon for use in slot
 * parameters.
 */
package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Pin
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object LoginViewIcons {
  /**
   * With a null description, accessibility services treat this icon as decorative.
   */
  val pinIcon: @Composable (() -> Unit) =
    {
      Icon(
          imageVector = Icons.Default.Pin,
          contentDescription = null,
      )
    }
  val clearIcon: @Composable (() -> Unit) =
    {
      Icon(
          imageVector = Icons.Default.Clear,
          contentDescription = "Clear",
      )
    }
}
