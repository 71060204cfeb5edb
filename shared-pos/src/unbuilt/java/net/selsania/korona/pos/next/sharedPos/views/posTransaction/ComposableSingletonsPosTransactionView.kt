package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Each lambda is created once in this object, so every use shares the same instance.
 */
object `ComposableSingletons$PosTransactionViewKt` {
  /**
   * The text argument is the label accessibility services read for the icon.
   */
  internal val `lambda$-1160283062`: @Composable () -> Unit =
      {
          Icon(Icons.Default.Search, "Search")
      }

  internal val `lambda$441402348`: @Composable () -> Unit =
      {
          Icon(Icons.Default.Clear, "Clear")
      }

  /**
   * These three lambdas draw the same dropdown arrow with the same "Filter" label, but each is a
   * separate instance.
   */
  internal val `lambda$317201168`: @Composable () -> Unit =
      {
          Icon(Icons.Default.ArrowDropDown, "Filter")
      }

  internal val `lambda$-2042843119`: @Composable () -> Unit =
      {
          Icon(Icons.Default.ArrowDropDown, "Filter")
      }

  internal val `lambda$-107920110`: @Composable () -> Unit =
      {
          Icon(Icons.Default.ArrowDropDown, "Filter")
      }

  internal val `lambda$-1529664073`: @Composable () -> Unit =
      {
          Icon(Icons.Default.FilterList, "Filter")
      }

  internal val `lambda$162254880`: @Composable () -> Unit =
      {
          Icon(Icons.Default.MoreVert, "More")
      }
}
