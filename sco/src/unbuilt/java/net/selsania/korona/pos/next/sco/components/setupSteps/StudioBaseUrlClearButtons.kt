/*
 * Supplies a composable clear button for the studio base URL field. A click writes an empty string
 * to StudioBaseUrl.studioBaseUrl, and the icon lambda fills the button's content slot.
 */
package net.selsania.korona.pos.next.sco.components.setupSteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal object StudioBaseUrlClearButtons {
  /**
   * Passed as the content of studioBaseUrlClearButton below.
   */
  internal val studioBaseUrlClearIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, contentDescription = "Clear")
  }

  // Clear button for the studio base URL field
  internal val studioBaseUrlClearButton: @Composable () -> Unit = {
    IconButton(onClick = remember { { StudioBaseUrl.studioBaseUrl = "" } }, content = studioBaseUrlClearIcon)
  }
}
