package net.selsania.korona.pos.next.posClient.views.posView.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Shared icon lambdas used by the settings view.
 */
internal object ComposableSingletonsPosViewSettings {

  /** Back navigation icon. */
  val `lambda$327038768`: @Composable() (() -> Unit) =
      {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
      }

  /** Menu icon. */
  val `lambda$465003972`: @Composable() (() -> Unit) =
      {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "Menu",
        )
      }
}
