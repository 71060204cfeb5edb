/*
 * Supplies composable lambdas for clear buttons on the API account id and API username fields. A
 * click sets the matching StudioAPIAccount property to an empty string. Each icon lambda is passed
 * as the content of its own button.
 */
package net.selsania.korona.pos.next.sco.components.setupSteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal object StudioAPIAccountClearButtons {
  /**
   * Draws the Clear icon inside apiAccountIdClearButton, with "Clear" as its accessibility
   * description.
   */
  internal val apiAccountIdClearIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, contentDescription = "Clear")
  }

  // Clear button for the API account id field
  internal val apiAccountIdClearButton: @Composable () -> Unit = {
    IconButton(onClick = remember { { StudioAPIAccount.apiAccountId = "" } }, content = apiAccountIdClearIcon)
  }

  /**
   * Draws the same Clear icon, here used as the content of apiUsernameClearButton.
   */
  internal val apiUsernameClearIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, contentDescription = "Clear")
  }

  // Clear button for the API username field
  internal val apiUsernameClearButton: @Composable () -> Unit = {
    IconButton(onClick = remember { { StudioAPIAccount.apiUsername = "" } }, content = apiUsernameClearIcon)
  }
}
