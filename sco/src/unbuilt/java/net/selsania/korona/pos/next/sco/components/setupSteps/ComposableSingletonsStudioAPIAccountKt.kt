package net.selsania.korona.pos.next.sco.components.setupSteps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Held as vals so every composition reuses one instance per lambda instead of allocating a new
 * one.
 */
internal object `ComposableSingletons$StudioAPIAccountKt` {
  /**
   * Icon for the account id clear button, labelled "Clear" for screen readers.
   */
  internal val `lambda$-1789168113`: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, contentDescription = "Clear")
  }

  // Clear button for the API account id field
  internal val `lambda$1084706124`: @Composable () -> Unit = {
    IconButton(onClick = remember { { StudioAPIAccount.apiAccountId = "" } }, content = `lambda$-1789168113`)
  }

  internal val `lambda$-949073978`: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, contentDescription = "Clear")
  }

  // Clear button for the API username field
  internal val `lambda$-819903549`: @Composable () -> Unit = {
    IconButton(onClick = remember { { StudioAPIAccount.apiUsername = "" } }, content = `lambda$-949073978`)
  }
}
