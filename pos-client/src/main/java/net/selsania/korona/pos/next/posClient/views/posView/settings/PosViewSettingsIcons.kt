package net.selsania.korona.pos.next.posClient.views.posView.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Shared icon lambdas used by the settings view.
 */
internal object PosViewSettingsIcons {

  /** Back navigation icon. */
  val backIcon: @Composable() (() -> Unit) =
      {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
      }

  /** Menu icon. */
  val menuIcon: @Composable() (() -> Unit) =
      {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "Menu",
        )
      }
}
